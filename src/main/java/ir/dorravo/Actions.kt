/*
 * Wraps each public SDK call as an Action, a block run against the component, so that dispatch can
 * hold it until the config is ready. Setter actions only store a value or a listener on the
 * message courier, and every later message picks it up. Sending actions go through send, which
 * makes sure a session exists and its start message has gone out, then posts the message under
 * that session's id.
 */
package ir.dorravo

import ir.dorravo.di.MetrixComponentImpl
import ir.dorravo.messaging.RevenueCurrency

internal open class Action(val run: MetrixComponentImpl.() -> Unit)

/**
 * checkSession must come first so that sessionId is set. sendStart runs before the courier call so
 * session_start is posted ahead of this message; after its first call it does nothing.
 */
private fun MetrixComponentImpl.send(type: String, vararg fields: Pair<String, Any?>) {
    sessionManagerProvider.get().run {
        checkSession()
        sendStart()
        messageCourier.send(type, sessionId, *fields)
    }
}

internal class SetAppSecretAction(signature: String) : Action({ messageCourier.appSecret = signature })

/**
 * The five numbers are joined with semicolons, so 1, 2, 3, 4, 5 gives the secret "1;2;3;4;5".
 */
internal class SetAppSecretByParamsAction(secretId: Int, info1: Long, info2: Long, info3: Long, info4: Long) :
    Action({ messageCourier.appSecret = listOf(secretId, info1, info2, info3, info4).joinToString(";") })

internal class SetDefaultTrackerAction(trackerToken: String) : Action({ messageCourier.defaultTracker = trackerToken })

internal class SetStoreAction(store: String) : Action({ messageCourier.store = store })

internal class SetAttributionListenerAction(listener: OnAttributionChangeListener?) :
    Action({ messageCourier.attributionListener = listener })

internal class SetDeeplinkListenerAction(listener: OnDeeplinkResponseListener?) :
    Action({ messageCourier.deeplinkListener = listener })

internal class SetUserIdListenerAction(listener: UserIdListener?) : Action({ messageCourier.userIdListener = listener })

internal class AddUserAttributesAction(userAttrs: Map<String, String>) :
    Action({ send("user_attributes", "attributes" to userAttrs) })

internal class SetPushTokenAction(token: String?) : Action({ send("push_token", "token" to token) })

internal class NewEventAction(slug: String, params: Map<String, String>?) :
    Action({ send("custom", "slug" to slug, "attributes" to params) })

internal class NewRevenueAction(slug: String, amount: Double, currency: RevenueCurrency, orderId: String?) :
    Action({ send("revenue", "slug" to slug, "revenue" to amount, "currency" to currency, "orderId" to orderId) })
