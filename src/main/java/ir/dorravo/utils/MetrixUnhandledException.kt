/*
 * Wraps another throwable as its cause, so its message is the cause's toString().
 */
package ir.dorravo.utils

internal class MetrixUnhandledException(cause: Throwable) : Exception(cause)
