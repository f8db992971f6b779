/*
 * Stand-in for the MoPub ads SDK's ad view contract (not rebuilt here); l.kt gives its defaults.
 */
package com.mopub.mobileads

import android.graphics.Point

interface MoPubAd {
    val adViewController: AdViewController?

    /** The size, in pixels, that the ad asks its controller for. */
    fun resolveAdSize(): Point
}
