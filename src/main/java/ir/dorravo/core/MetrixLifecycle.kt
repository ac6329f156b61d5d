/*
 * Tracks SDK stages as boolean BehaviorRelays that start false and are only set to true by the
 * notify methods. The await methods turn a relay into a Completable that finishes on
 * RxUtils.cpuThread at its first true value. Because a BehaviorRelay replays its latest value,
 * subscribing after the notify call completes at once.
 */
package ir.dorravo.core

import android.content.Context

import com.jakewharton.rxrelay3.BehaviorRelay

import io.reactivex.rxjava3.core.Completable

import javax.inject.Inject

/**
 * Metrix internal lifecycle
 */
internal class MetrixLifecycle @Inject constructor(
    context: Context
) {
    private val preInitRelay = BehaviorRelay.createDefault(false)
    private val configUpdateRelay = BehaviorRelay.createDefault(false)
    private val sessionRelay: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    private val startRelay: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    private val stopRelay: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    fun notifyConfigUpdated() =
            configUpdateRelay.accept(true)

    fun notifyPreInit() =
            preInitRelay.accept(true)

    fun notifySessionStarted() =
            sessionRelay.accept(true)

    /**
     * take(1) ends the stream after the first true, and ignoreElements drops the value so only
     * completion is seen.
     */
    fun awaitConfigUpdate(): Completable =
            configUpdateRelay.filter { it == true }
                    .take(1)
                    .ignoreElements()
                    .observeOn(RxUtils.cpuThread)

    fun awaitPreInit(): Completable =
            preInitRelay.filter { it == true }
                    .take(1)
                    .ignoreElements()
                    .observeOn(RxUtils.cpuThread)

}
