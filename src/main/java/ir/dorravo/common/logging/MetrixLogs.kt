/*
 * Writes to Android's log under the one tag "Metrix", and info lines also carry a bracketed tag.
 */
package ir.dorravo.common.logging

import android.util.Log

internal object MetrixLogs {
    fun log(tag: String, message: String, vararg data: Any) = Log.i("Metrix", "[$tag] $message ${data.joinToString()}")

    fun error(message: String, throwable: Throwable) {
        Log.e("Metrix", message, throwable)
    }
}
