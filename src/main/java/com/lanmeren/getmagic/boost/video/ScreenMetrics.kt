/*
 * Caches the pixel width, height and density of an Activity's default display, filled by
 * loadMetrics. Each getter returns 0 until loadMetrics has run.
 */
package com.lanmeren.getmagic.boost.video

import android.app.Activity
import android.util.DisplayMetrics

object ScreenMetrics {
    private var width = 0
    private var height = 0
    private var densityDpi = 0
    fun loadMetrics(activity: Activity) {
        val manager = activity.windowManager
        val display = manager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        width = displayMetrics.widthPixels
        height = displayMetrics.heightPixels
        densityDpi = displayMetrics.densityDpi
    }
    fun getWidth(): Int {
        return width
    }
    fun getHeight(): Int {
        return height
    }
    fun getDensityDpi(): Int {
        return densityDpi
    }
}
