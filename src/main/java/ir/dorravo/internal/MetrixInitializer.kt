/*
 * Starts the SDK when Android creates this content provider. It reads the app id and back-end URL
 * from the application meta-data, builds the component, publishes it in AppState, then queues the
 * first config refresh on the CPU thread. The data methods return null or 0, because the provider
 * serves no data.
 */
package ir.dorravo.internal

import android.content.*
import android.content.pm.PackageManager
import android.net.Uri
import ir.dorravo.common.Time
import ir.dorravo.common.logging.MetrixLogs
import ir.dorravo.core.*
import ir.dorravo.di.MetrixComponentImpl

/**
 * With no argument the refresh TTL is ConfigManager.long; the tests build their default config
 * this way.
 */
internal data class SDKConfig(val refreshTtl: Time = ConfigManager.long)

internal class MetrixException(message: String) : Exception(message)

internal class MetrixInitializer : ContentProvider() {
    override fun onCreate(): Boolean {
        val context = context!!
        val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        val appId = metaData?.getString("ir.dorravo.APP_ID")
        val baseUrl = metaData?.getString("ir.dorravo.BASE_URL")
        // If either value is missing, nothing is set and AppState.component keeps its earlier
        // value, so later calls are logged and dropped.
        if (appId == null || baseUrl == null) {
            MetrixLogs.error("Metrix is not started", MetrixException("APP_ID or BASE_URL meta-data missing"))
            return false
        }
        AppState.appId = appId
        val component = MetrixComponentImpl(context, baseUrl)
        // The component is published before notifyPreInit and the refresh, so calls dispatched
        // from this point on can find it.
        AppState.component = component
        component.lifecycle.notifyPreInit()
        // The refresh goes onto the same single thread that dispatched work subscribes on.
        RxUtils.cpuThread.scheduleDirect { component.configManager.refreshConfig() }
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?) = null

    override fun getType(uri: Uri) = null

    override fun insert(uri: Uri, values: ContentValues?) = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
