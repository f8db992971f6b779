/*
 * Stand-in for the MoPub ads SDK's ad view controller (an ad service, not rebuilt here): it keeps
 * what it is given, and a load finds no ad.
 */
package com.mopub.mobileads

import android.graphics.Point
import android.util.Log
import android.view.View

open class AdViewController {
    private var requestedAdSize: Point? = null
    var adUnitId: String? = null
        private set
    var adContentView: View? = null
        private set

    /** Sets the requested ad size. */
    open fun setRequestedAdSize(adSize: Point) {
        requestedAdSize = adSize
    }

    open fun loadAd() {
        Log.i("MoPub", "banner load $adUnitId at $requestedAdSize: no fill")
    }

    open fun setAdContentView(view: View) {
        adContentView = view
    }

    open fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }
}
