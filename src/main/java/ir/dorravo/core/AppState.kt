/*
 * Holds process-wide start-up state and defers SDK calls until the config is ready. dispatch looks
 * up the component and queues the action through afterConfig.
 */
package ir.dorravo.core

import io.reactivex.rxjava3.schedulers.Schedulers
import ir.dorravo.Action
import ir.dorravo.common.Time
import ir.dorravo.common.logging.MetrixLogs
import ir.dorravo.di.MetrixComponentImpl
import ir.dorravo.internal.MetrixException
import java.util.concurrent.TimeUnit

internal object AppState {
    var component: MetrixComponentImpl? = null
    var appId = ""
}

internal object RxUtils {
    /**
     * A single shared worker thread, so work scheduled on it runs one item at a time, in order.
     */
    val cpuThread = Schedulers.single()
}

internal fun now() = Time(System.currentTimeMillis(), TimeUnit.MILLISECONDS)

internal fun dispatch(action: Action) {
    // If start-up never published a component, the call is logged and dropped.
    val component = AppState.component
            ?: return MetrixLogs.error("Unable to run Metrix call", MetrixException("Unable to obtain the Metrix component"))
    component.lifecycle.afterConfig { action.run(component) }
}

// Subscribes on the CPU thread, where the config is notified, so work keeps the order it came in.
internal fun MetrixLifecycle.afterConfig(work: () -> Unit) {
    awaitConfigUpdate().subscribeOn(RxUtils.cpuThread).subscribe(work)
}
