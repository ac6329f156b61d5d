/*
 * Runs the SDK end to end under Robolectric against a local BackEnd. start fills in the app's
 * meta-data with the back end's URL and creates MetrixInitializer. awaitMessages polls until the
 * back end holds the wanted number of messages.
 */
package ir.dorravo

import android.os.Bundle
import ir.dorravo.internal.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val backEnd = start()
        Metrix.setAppSecret("example-secret")
        Metrix.setDefaultTracker("example-tracker")
        Metrix.setStore("example-store")
        Metrix.newEvent("level_up", mutableMapOf("level" to "2"))
        Metrix.newRevenue("purchase", 12000.0)
        println("Session ${Metrix.getSessionId()}, number ${Metrix.getSessionNum()}")
        // Three messages: the session start, the event and the revenue.
        awaitMessages(backEnd, 3)
    }
}

/**
 * The default back end maps example-tracker to a deeplink, which the listener test expects to
 * hear.
 */
fun start(backEnd: BackEnd = BackEnd(SDKConfig(), mapOf("example-tracker" to "example://home")),
          appId: String? = "example-app"): BackEnd {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("ir.dorravo.APP_ID", appId); putString("ir.dorravo.BASE_URL", backEnd.url) }
    Robolectric.setupContentProvider(MetrixInitializer::class.java)
    return backEnd
}

fun awaitMessages(backEnd: BackEnd, count: Int): List<Map<*, *>> {
    // Polls every 20 ms for at most about 10 s (500 × 20 ms), then returns whatever has arrived,
    // even if short of count.
    repeat(500) { if (backEnd.messages.size < count) Thread.sleep(20) }
    return backEnd.messages
}
