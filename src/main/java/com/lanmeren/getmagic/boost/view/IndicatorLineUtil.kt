package com.lanmeren.getmagic.boost.view

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout

object IndicatorLineUtil {
    /**
     * Narrows each tab's indicator line by giving its tab view margins of left and right dp. The
     * indicator is drawn under the tab view's bounds, so it shrinks with them.
     */
    fun setIndicator(tabs: TabLayout, left: Int, right: Int) {
        val strip = tabs.getChildAt(0) as? ViewGroup ?: return
        val metrics = tabs.resources.displayMetrics
        val leftMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left.toFloat(), metrics).toInt()
        val rightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right.toFloat(), metrics).toInt()
        for (i in 0 until strip.childCount) {
            val tabView = strip.getChildAt(i)
            val params = tabView.layoutParams as LinearLayout.LayoutParams
            params.width = 0
            params.weight = 1f
            params.leftMargin = leftMargin
            params.rightMargin = rightMargin
            tabView.layoutParams = params
            tabView.invalidate()
        }
    }
}
