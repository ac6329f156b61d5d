/*
 * Callback types the app registers; the message courier calls them with fields from a message
 * response.
 */
package ir.dorravo

public data class AttributionData(val trackerToken: String?)

public fun interface OnAttributionChangeListener { public fun onAttributionChanged(attributionData: AttributionData) }

public fun interface OnDeeplinkResponseListener { public fun onDeeplinkResponse(deeplink: String) }

public fun interface UserIdListener { public fun onUserIdReceived(userId: String) }
