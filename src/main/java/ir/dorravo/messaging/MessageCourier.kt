/*
 * Sends one message to the back end and hands the answer to the app's listeners. Every message
 * carries the settings stored by the setter actions. A user id returned by the back end is stored,
 * so later messages and later launches carry it.
 */
package ir.dorravo.messaging

import ir.dorravo.*
import ir.dorravo.common.MetrixStorage
import ir.dorravo.common.logging.MetrixLogs
import ir.dorravo.common.rx.subscribeBy
import ir.dorravo.core.AppState
import ir.dorravo.network.NetworkCourier
import javax.inject.Inject

public enum class RevenueCurrency { IRR, USD, EUR }

internal class MessageCourier @Inject constructor(
    private val networkCourier: NetworkCourier,
    storage: MetrixStorage
) {
    var appSecret: String? = null
    var defaultTracker: String? = null
    var store: String? = null
    var attributionListener: OnAttributionChangeListener? = null
    var deeplinkListener: OnDeeplinkResponseListener? = null
    var userIdListener: UserIdListener? = null
    /**
     * Empty until the back end first returns an id.
     */
    private var userId: String by storage.property("user_id", "", String::class.java)

    fun send(type: String, sessionId: String?, vararg fields: Pair<String, Any?>) {
        // The caller's fields come last in mapOf, so a field whose key is already used replaces
        // the common value.
        val message = mapOf("type" to type, "sessionId" to sessionId, "userId" to userId,
                "tracker" to defaultTracker, "store" to store, *fields)
        // The client uses a synchronous call adapter, so the request and the listener calls run on
        // the thread that subscribes here.
        networkCourier.client().sendMessage(AppState.appId, appSecret, message).subscribeBy(
                onSuccess = { response ->
                    response.userId?.let { userId = it; userIdListener?.onUserIdReceived(it) }
                    response.attribution?.let { attributionListener?.onAttributionChanged(it) }
                    response.deeplink?.let { deeplinkListener?.onDeeplinkResponse(it) }
                },
                onError = { MetrixLogs.error("Failed to send a $type message", it) })
    }
}
