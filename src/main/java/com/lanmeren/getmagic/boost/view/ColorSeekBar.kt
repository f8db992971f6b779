/*
 * Paints a horizontal gradient through COLORS and turns touches into colours. onSizeChanged
 * rebuilds the gradient for the new width and onDraw fills the view with it. A press or a drag
 * reports the interpolated colour under the finger to the listener, computed by colorAt with the
 * same even spacing as the gradient.
 */
package com.lanmeren.getmagic.boost.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A horizontal bar of colours. A touch or a drag reports the colour under the finger.
 */
class ColorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var listener: OnColorChangeListener? = null

    fun setOnColorChangeListener(listener: OnColorChangeListener) {
        this.listener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // A null positions array spaces the eight colours evenly across the width, which is the
        // spacing colorAt assumes.
        paint.shader = LinearGradient(0f, 0f, w.toFloat(), 0f, COLORS, null, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Stops a scrolling parent from taking over a horizontal drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onColorChangeListener(colorAt(event.x))
            }
            MotionEvent.ACTION_UP -> performClick()
        }
        // Returns true for every event, so the view keeps receiving the moves that follow a press.
        return true
    }

    /**
     * The colour of the gradient at x, the same one that onDraw paints there.
     */
    private fun colorAt(x: Float): Int {
        // Maps x onto the seven gaps between the eight colours. With a width of 700, x = 350 gives
        // 0.5 × 7 = 3.5. The width is kept at least 1 to avoid dividing by zero before layout.
        val position = (x / width.coerceAtLeast(1)).coerceIn(0f, 1f) * (COLORS.size - 1)
        // Caps the index at 6 so index + 1 stays inside COLORS. At x = width, position is 7.0, so
        // the index becomes 6 and the fraction 1, which gives BLACK.
        val index = position.toInt().coerceAtMost(COLORS.size - 2)
        val fraction = position - index
        val from = COLORS[index]
        val to = COLORS[index + 1]
        // Blends each 8-bit channel linearly. At 3.5 the colour falls between GREEN and CYAN, so
        // blue is 127.5 and is truncated to 127, giving (0, 255, 127).
        fun mix(shift: Int) = ((from shr shift and 0xFF) * (1 - fraction) + (to shr shift and 0xFF) * fraction).toInt()
        return Color.rgb(mix(16), mix(8), mix(0))
    }

    interface OnColorChangeListener {
        fun onColorChangeListener(color: Int)
    }

    companion object {
        private val COLORS = intArrayOf(
            Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK
        )
    }
}
