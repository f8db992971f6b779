/*
 * Stand-in for the MoPub ads SDK's interstitial (an ad service, not rebuilt here). There is no ad
 * to load: each load reports NO_FILL to the listener on the main thread, as a network answers.
 */
package com.mopub.mobileads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log

class MoPubInterstitial(private val activity: Activity, private val adUnitId: String) {
    private var listener: InterstitialAdListener? = null

    fun setInterstitialAdListener(listener: InterstitialAdListener?) {
        this.listener = listener
    }

    fun load() {
        Log.i("MoPub", "interstitial load $adUnitId")
        Handler(Looper.getMainLooper()).post {
            if (!activity.isDestroyed) {
                listener?.onInterstitialFailed(this, MoPubErrorCode.NO_FILL)
            }
        }
    }

    /** Nothing was loaded, so nothing shows. */
    fun show(): Boolean {
        return false
    }

    /** Drops the listener, so no later callback reaches it. */
    fun destroy() {
        Log.i("MoPub", "interstitial destroy $adUnitId")
        listener = null
    }

    interface InterstitialAdListener {
        fun onInterstitialLoaded(interstitial: MoPubInterstitial?)
        fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?)
        fun onInterstitialShown(interstitial: MoPubInterstitial?)
        fun onInterstitialClicked(interstitial: MoPubInterstitial?)
        fun onInterstitialDismissed(interstitial: MoPubInterstitial?)
    }
}
