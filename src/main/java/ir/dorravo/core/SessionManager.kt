/*
 * Keeps one session per process. The first checkSession creates a random id and bumps a counter
 * that is stored across launches. checkSession also queues sendStart for after the config, while
 * actions call sendStart directly; whichever runs first posts the start message.
 */
package ir.dorravo.core

import ir.dorravo.common.MetrixStorage
import ir.dorravo.messaging.MessageCourier
import java.util.UUID
import javax.inject.Inject

internal class SessionManager @Inject constructor(
    private val lifecycle: MetrixLifecycle,
    private val messageCourier: MessageCourier,
    storage: MetrixStorage
) {
    var sessionId: String? = null
        private set
    /**
     * Defaults to -1, so the first session ever is number 0 (-1 + 1).
     */
    private var lastSessionNum: Int by storage.property("last_session_num", -1, Int::class.java)
    private var startSent = false

    fun sessionNum(): Int = lastSessionNum

    /**
     * Synchronized so that two concurrent first calls cannot both create an id.
     */
    @Synchronized
    fun checkSession() {
        if (sessionId != null) return
        sessionId = UUID.randomUUID().toString()
        lastSessionNum += 1
        lifecycle.notifySessionStarted()
        lifecycle.afterConfig(::sendStart)
    }

    // On the CPU thread: the session's start goes out once, before its other messages.
    fun sendStart() {
        if (startSent) return
        startSent = true
        messageCourier.send("session_start", sessionId, "number" to lastSessionNum)
    }
}
