/*
 * Supplies MoPubAd defaults that forward each call to its adViewController and do nothing when
 * that controller is null. loadAd sets the size from resolveAdSize before loading.
 */
package com.mopub.mobileads

import android.view.View

/**
 * Default behaviors for [MoPubAd] functions.
 */
object l {

    fun loadAd(ad: MoPubAd) {
        ad.adViewController?.run {
            setRequestedAdSize(ad.resolveAdSize())
            loadAd()
        }
    }

    fun setAdContentView(ad: MoPubAd, view: View) {
        ad.adViewController?.setAdContentView(view)
    }

    fun setAdUnitId(ad: MoPubAd, adUnitId: String) {
        ad.adViewController?.setAdUnitId(adUnitId)
    }

}
