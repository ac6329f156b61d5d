/*
 * Checks the SDK through its public Metrix calls against a local BackEnd, and each test starts the
 * SDK through start. sent runs some calls, waits for a number of messages, and renders them as one
 * string. Expected message lists can therefore be written out in full and compared at once.
 */
package ir.dorravo

import ir.dorravo.core.*
import ir.dorravo.internal.SDKConfig
import ir.dorravo.messaging.RevenueCurrency.USD
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetrixTest {
    /**
     * drop(1) skips the session_start message. The filter removes null fields and fields that
     * change between runs, so {type=custom, sessionId=x, slug=e, store=null} becomes {type=custom,
     * slug=e}.
     */
    private fun sent(count: Int, calls: () -> Unit) = start().let { backEnd ->
        calls()
        "${awaitMessages(backEnd, count).drop(1).map { it.filter { (key, value) -> value != null && key !in setOf("sessionId", "userId", "appId") } }}"
    }

    /**
     * Waits up to 9 s for pre-init and then a config update, then reads the config the manager
     * holds.
     */
    private fun configAfterStart(served: SDKConfig) = start(BackEnd(served, emptyMap())).let {
        assertTrue(AppState.component!!.lifecycle.run { awaitPreInit().andThen(awaitConfigUpdate()) }
                .blockingAwait(9, java.util.concurrent.TimeUnit.SECONDS))
        AppState.component!!.configManager.getConfig()
    }

    @Test
    fun configIsTheServedOneKeptForItsTtl() {
        // The second back end serves the default SDKConfig, yet the test expects the medium config
        // from the first start.
        val served = SDKConfig(ConfigManager.medium)
        assertEquals(served, configAfterStart(served))
        assertEquals(served, configAfterStart(SDKConfig()))
    }

    @Test
    fun withoutAppIdNothingStarts() {
        // AppState is a process-wide object, so it is cleared first in case an earlier test left a
        // component in it.
        AppState.component = null
        start(appId = null)
        assertEquals(listOf(null, "", -1), listOf(AppState.component, Metrix.getSessionId(), Metrix.getSessionNum()))
    }

    @Test
    fun messagesCarryWhatTheAppPassed() = assertEquals("[{type=user_attributes, attributes={a=b}, secret=s}, " +
            "{type=push_token, tracker=t, store=s, token=p, secret=1;2;3;4;5}, " +
            "{type=custom, tracker=t, store=s, slug=e, attributes={a=b}, secret=1;2;3;4;5}]", sent(4) {
        Metrix.setAppSecret("s")
        Metrix.addUserAttributes(mapOf("a" to "b"))
        Metrix.setAppSecret(1, 2, 3, 4, 5)
        Metrix.setDefaultTracker("t")
        Metrix.setStore("s")
        Metrix.setPushToken("p")
        Metrix.newEvent("e", mutableMapOf("a" to "b"))
    })

    @Test
    fun revenueIsInRialsUnlessNamedAndNeedsAnAmount() = assertEquals("[{type=revenue, slug=r, revenue=1.0, currency=IRR}, " +
            "{type=revenue, slug=r, revenue=2.0, currency=USD, orderId=o}, " +
            "{type=revenue, slug=r, revenue=3.0, currency=IRR, orderId=o}]", sent(4) {
        Metrix.newRevenue("r", null)
        Metrix.newRevenue("r", 1.0)
        Metrix.newRevenue("r", 2.0, USD, "o")
        Metrix.newRevenue("r", 3.0, "o")
    })

    @Test
    fun sessionLastsTheRunAndIsCountedAcrossLaunches() {
        val backEnd = start()
        val id = Metrix.getSessionId()
        assertEquals(id to 0, Metrix.getSessionId() to Metrix.getSessionNum())
        Metrix.newEvent("e")
        // The event's userId is the one that the first session start's answer stored.
        val userId = awaitMessages(backEnd, 2)[1]["userId"]
        start(backEnd)
        assertEquals(1, Metrix.getSessionNum())
        assertNotEquals(id, Metrix.getSessionId())
        // number reads as 1.0 because Gson turns JSON numbers in an untyped map into Double.
        assertEquals(listOf(1.0, userId), awaitMessages(backEnd, 3)[2].let { listOf(it["number"], it["userId"]) })
    }

    @Test
    fun listenersHearTheSessionsAnswer() {
        // The user id is recorded as its length; a random UUID string is 36 characters. The
        // attribution and deeplink follow, both coming from the session start's answer.
        val heard = mutableListOf<Any>()
        sent(2) {
            Metrix.setUserIdListener { heard += it.length }
            Metrix.setOnAttributionChangedListener { heard += it }
            Metrix.setOnDeeplinkResponseListener { heard += it }
            Metrix.setDefaultTracker("example-tracker")
            Metrix.newEvent("e")
        }
        assertEquals(listOf(36, AttributionData("example-tracker"), "example://home"), heard)
    }
}
