package com.lanmeren.getmagic.boost.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.lanmeren.getmagic.boost.R

/**
 * Draws its text on one line, scrolling across the view without end. The offset follows the
 * clock, so the text moves at the same speed whatever the frame rate.
 */
class ScrollTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val startTime = SystemClock.uptimeMillis()
    private var leftToRight = true

    var scrollText: String? = ""
        private set

    init {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        scrollText = a.getString(0) ?: ""
        a.recycle()
        paint.color = ContextCompat.getColor(context, R.color.color1)
        setTextSize(22f)
    }

    fun setText(text: String) {
        scrollText = text
        invalidate()
    }

    /**
     * The size is in sp.
     */
    fun setTextSize(size: Float) {
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics)
        invalidate()
    }

    fun setTextColor(color: Int) {
        paint.color = color
        invalidate()
    }

    fun setTextTypeFace(typeface: Typeface) {
        paint.typeface = typeface
        invalidate()
    }

    fun setLeftToRight(leftToRight: Boolean) {
        this.leftToRight = leftToRight
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = scrollText ?: ""
        val textWidth = paint.measureText(text)
        // One pass runs from fully outside one edge to fully outside the other.
        val distance = width + textWidth
        val pixelsPerSecond = resources.displayMetrics.density * SPEED_DP
        val travelled = (SystemClock.uptimeMillis() - startTime) / 1000f * pixelsPerSecond % distance
        val x = if (leftToRight) travelled - textWidth else width - travelled
        val y = (height - paint.descent() - paint.ascent()) / 2
        canvas.drawText(text, x, y, paint)
        postInvalidateOnAnimation()
    }

    companion object {
        private const val SPEED_DP = 120f
    }
}
