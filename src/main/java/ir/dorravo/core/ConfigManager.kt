/*
 * Stores the SDK config and its last update time through MetrixStorage and fetches a new config
 * from the network once the stored one is older than its refreshTtl. Each refreshConfig call that
 * gets past the configRequested guard ends in lifecycle.notifyConfigUpdated. This happens directly
 * when the config is fresh, or from the success or error handler after a request, so
 * awaitConfigUpdate callers are released.
 */
package ir.dorravo.core

import ir.dorravo.common.MetrixStorage
import ir.dorravo.common.StoredProperty
import ir.dorravo.common.Time
import ir.dorravo.common.logging.MetrixLogs
import ir.dorravo.common.rx.subscribeBy
import ir.dorravo.internal.SDKConfig
import ir.dorravo.network.NetworkCourier

import java.util.concurrent.TimeUnit

import javax.inject.Inject

internal class ConfigManager @Inject constructor(
    private val lifecycle: MetrixLifecycle,
    private val networkCourier: NetworkCourier,
    metrixStorage: MetrixStorage
) {

    /**
     * Set just before the request and never reset here, so an instance sends at most one config
     * request; later calls return without notifying the lifecycle.
     */
    private var configRequested = false
    private val configStorage: StoredProperty<SDKConfig> =
            metrixStorage.property("sdk_config", SDKConfig(), SDKConfig::class.java)
    private val configLastUpdateStorage: StoredProperty<Time> =
            metrixStorage.property("config_last_update_time", Time(0, TimeUnit.MILLISECONDS), Time::class.java)

    private var config: SDKConfig by configStorage
    private var configLastUpdateTime: Time by configLastUpdateStorage


    fun refreshConfig() {
        if (configRequested) return
        // With the default stored time of 0 ms, the elapsed value is the whole now() reading, so a
        // config never fetched is requested unless refreshTtl exceeds it.
        if (now().millis() - configLastUpdateTime.millis() > getConfig().refreshTtl.millis()) {

            MetrixLogs.log(
                "Config", "Requesting for SDK Config",
                "Last update time" to configLastUpdateTime
            )
            configRequested = true
            networkCourier.client().getSDKConfig("1.1.4", AppState.appId)
                    .map { it.config }
                    .observeOn(RxUtils.cpuThread)
                    .subscribeBy(
                            onSuccess = configRetrievedHandler@{
                                MetrixLogs.log("Config", "New SDK config retrieved", "Config" to it)
                                config = it
                                configLastUpdateTime = now()
                                lifecycle.notifyConfigUpdated()
                            },
                            onError = configErrorHandler@{
                                MetrixLogs.log("Config", "Failed to retrieve SDK config", it)
                                // On failure the previous config and update time stay in place,
                                // but waiters are still released.
                                lifecycle.notifyConfigUpdated()
                            }
                    )
        } else lifecycle.notifyConfigUpdated()
    }

    internal fun getConfig(): SDKConfig {
        return config
    }

    companion object {
        val medium = Time(30, TimeUnit.MINUTES)
        val long = Time(3, TimeUnit.DAYS)
        val short = Time(3, TimeUnit.SECONDS)
    }
}
