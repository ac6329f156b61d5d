package ir.dorravo

import android.util.Log

import ir.dorravo.common.logging.MetrixLogs
import ir.dorravo.core.AppState
import ir.dorravo.core.dispatch
import ir.dorravo.internal.MetrixException
import ir.dorravo.messaging.RevenueCurrency
import ir.dorravo.utils.MetrixUnhandledException

public object Metrix {
    /**
     * Set the SDK's API token
     *
     * @param signature The SDK's API token
     *
     */
    @JvmStatic
    public fun setAppSecret(signature: String) {
        dispatch(SetAppSecretAction(signature))
    }

    /**
     * @see [setAppSecret]
     */
    @JvmStatic
    public fun setAppSecret(secretId: Int, info1: Long, info2: Long, info3: Long, info4: Long) {
        dispatch(SetAppSecretByParamsAction(secretId, info1, info2, info3, info4))
    }

    /**
     * Set the tracker ID the SDK should choose in the absence of an arbitrary tracker
     *
     * @param trackerToken ID of the default tracker
     *
     */
    @JvmStatic
    public fun setDefaultTracker(trackerToken: String) {
        dispatch(SetDefaultTrackerAction(trackerToken))
    }

    /**
     * Set the store your application is available on
     *
     * @param store ID of the store
     *
     */
    @JvmStatic
    public fun setStore(store: String) {
        dispatch(SetStoreAction(store))
    }

    /**
     * Sets a listener for the app's attribution session, called when the attribution is received or retrieved
     *
     * @param listener attribution listener
     *
     */
    @JvmStatic
    public fun setOnAttributionChangedListener(listener: OnAttributionChangeListener?) {
        dispatch(SetAttributionListenerAction(listener))
    }

    /**
     * Sets a listener for deeplink responses, on the app's attribution session
     *
     * @param listener deeplink response listener
     *
     */
    @JvmStatic
    public fun setOnDeeplinkResponseListener(listener: OnDeeplinkResponseListener?) {
        dispatch(SetDeeplinkListenerAction(listener))
    }

    /**
     * Sets the provider of a user id
     *
     * @param listener callback
     *
     */
    @JvmStatic
    public fun setUserIdListener(listener: UserIdListener?) {
        dispatch(SetUserIdListenerAction(listener))
    }

    /**
     * Adds a set of custom attributes to the current user
     *
     * @param userAttrs map of attributes to be added
     *
     */
    @JvmStatic
    public fun addUserAttributes(userAttrs: Map<String, String>) {
        dispatch(AddUserAttributesAction(userAttrs))
    }

    /**
     * Set the push token
     *
     * @param token push token
     */
    @JvmStatic
    public fun setPushToken(token: String?) {
        dispatch(SetPushTokenAction(token))
    }

    /**
     * Tag a custom event
     *
     * @param slug event slug
     * @param params event parameters
     */
    @JvmStatic
    @JvmOverloads
    public fun newEvent(slug: String, params: MutableMap<String, String>? = null) {
        dispatch(NewEventAction(slug, params))
    }

    /**
     * Tag your SDK usage with data for tracking revenue
     *
     * @param slug event slug
     * @param amount revenue amount, in Iranian Rials by default. See [RevenueCurrency] for custom currency support
     */
    @JvmStatic
    @JvmOverloads
    public fun newRevenue(
            slug: String,
            amount: Double?,
            currency: RevenueCurrency = RevenueCurrency.IRR,
            orderId: String? = null
    ) {
        amount ?: return MetrixLogs.error("Unable to tag revenue", MetrixException("The amount is null"))
        dispatch(NewRevenueAction(slug, amount, currency, orderId))
    }

    @JvmStatic
    public fun newRevenue(slug: String, amount: Double?, orderId: String?) {
        // Lets Java and Kotlin callers pass an order ID without naming a currency; it always uses
        // Rials.
        newRevenue(slug, amount, RevenueCurrency.IRR, orderId)
    }

    @JvmStatic
    public fun getSessionId(): String {
        try {
            val component = AppState.component
            // A missing component is only logged, and execution continues; the null checks below
            // turn it into an empty result.
            if (component == null) {
                Log.e(
                        "Metrix",
                        "Unable to get session id",
                        MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed."))
            }

            // Any failure here is caught below. checkSession runs before
            // sessionId is read, and a null ID becomes "".
            return component?.sessionManagerProvider?.get()?.run {
                checkSession()
                sessionId ?: ""
            } ?: ""
        } catch (e: Exception) {
            // Errors never reach the host app; the caller gets "" both when there is no session
            // and when the call fails.
            MetrixLogs.error("Unhandled error occurred in Metrix session api call", MetrixUnhandledException(e))
            return ""
        }
    }

    @JvmStatic
    public fun getSessionNum(): Int = try {
        val component = AppState.component
        if (component == null) {
            Log.e(
                    "Metrix",
                    "Unable to get session number",
                    MetrixException("Unable to obtain the Metrix component. This probably means Metrix initialization has failed."))
        }

        // Returns -1 when there is no component or session manager, the same value used when the
        // call throws.
        component?.sessionManagerProvider?.get()?.run {
            checkSession()
            sessionNum()
        } ?: -1
    } catch (e: Exception) {
        MetrixLogs.error("Unhandled error occurred in Metrix session api call", MetrixUnhandledException(e))
        -1
    }
}
