/*
 * Stand-in for the Sbc ad library (ads are not rebuilt here): only what AdActivity and App call.
 * It has no ad to show and no native ad to render; each request is logged under the tag "Sbc".
 */
package com.thunder.mylibrary

import android.util.Log
import android.widget.FrameLayout

object Sbc {
    var onNativeListener: OnNativeListener? = null

    fun showInterstitial() {
        Log.i("Sbc", "showInterstitial")
    }

    fun loadRewardedVideo(id: String?) {
        Log.i("Sbc", "loadRewardedVideo $id")
    }

    fun showRewardedVideo(id: String?) {
        Log.i("Sbc", "showRewardedVideo $id")
    }

    /** Returns whether a native ad was rendered into the container. */
    fun renderNativeAd(container: FrameLayout, closeOnClick: Boolean): Boolean {
        Log.i("Sbc", "renderNativeAd: no fill")
        return false
    }

    interface OnNativeListener {
        fun onStoreToShow()
    }
}
