/*
 * Builds the SDK's object graph by hand, in dependency order: storage, the lifecycle and the
 * network client first, then the parts that use them.
 */
package ir.dorravo.di

import android.content.Context
import ir.dorravo.common.MetrixStorage
import ir.dorravo.core.*
import ir.dorravo.messaging.MessageCourier
import ir.dorravo.network.NetworkCourier
import javax.inject.Provider

internal class MetrixComponentImpl(context: Context, baseUrl: String) {
    private val storage = MetrixStorage(context)
    val lifecycle = MetrixLifecycle(context)
    private val networkCourier = NetworkCourier(baseUrl)
    val configManager = ConfigManager(lifecycle, networkCourier, storage)
    val messageCourier = MessageCourier(networkCourier, storage)
    /**
     * Every get() returns this one instance, so session state is shared by all callers.
     */
    val sessionManagerProvider = SessionManager(lifecycle, messageCourier, storage).let { Provider { it } }
}
