/*
 * Draws a grey full ring and, over it, an arc in the primary colour whose sweep follows
 * shownProgress, the clamped percentage. setProgress moves that value either at once or through a
 * 600 ms animation, and invalidates the view each time so that onDraw repaints.
 */
package com.talvotra.ui.custom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.IxvaVio.R

/**
 * A ring filled to the given percentage of the goal: 0 is empty, 100 or more is full.
 */
class CircularProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Holds the value exactly as given, even outside 0..100; only the drawn arc is clamped.
     */
    var progress: Int = 0
        private set
    private var shownProgress = 0f
    private val bounds = RectF()
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 24f
        color = Color.LTGRAY
    }
    /**
     * Copying trackPaint makes the arc's stroke width and style match the track's.
     */
    private val progressPaint = Paint(trackPaint).apply {
        color = context.getColor(R.color.colorPrimary)
        strokeCap = Paint.Cap.ROUND
    }

    fun setProgress(progress: Int, animate: Boolean = true) {
        this.progress = progress
        val target = progress.coerceIn(0, 100).toFloat()
        if (animate) {
            // Starting from shownProgress rather than progress lets a new call pick up from the
            // arc as it is currently drawn.
            ValueAnimator.ofFloat(shownProgress, target).apply {
                duration = 600
                addUpdateListener {
                    shownProgress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            shownProgress = target
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insetting by half the stroke width keeps the ring's outer edge inside the view.
        val inset = trackPaint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(bounds, 0f, 360f, false, trackPaint)
        // -90 degrees starts the arc at the top. Each percent is 3.6 degrees, so 50 sweeps 180
        // degrees and 100 sweeps the whole ring.
        canvas.drawArc(bounds, -90f, shownProgress * 3.6f, false, progressPaint)
    }
}
