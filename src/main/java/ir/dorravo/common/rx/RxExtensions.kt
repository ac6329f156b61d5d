/*
 * Named-argument form of Single.subscribe with success and error callbacks.
 */
package ir.dorravo.common.rx

import io.reactivex.rxjava3.core.Single

internal fun <T : Any> Single<T>.subscribeBy(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
        subscribe(onSuccess, onError)
