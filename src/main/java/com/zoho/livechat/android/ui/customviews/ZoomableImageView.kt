package com.zoho.livechat.android.ui.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image fitted to the view that pinch and double tap zoom and a drag moves while zoomed; a
 * single tap goes to [onTap]. While the zoomed image can still move sideways, it tells a pager
 * around it that it scrolls, so the pager does not turn the page.
 */
class ZoomableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    var onTap: (() -> Unit)? = null
    private var zoom = 1f
    private var panX = 0f
    private var panY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onTap?.invoke()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (zoom > 1f) zoomBy(1f / zoom, e.x, e.y) else zoomBy(DOUBLE_TAP_ZOOM, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (zoom <= 1f) return false
            panX -= distanceX
            panY -= distanceY
            applyZoom()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        applyZoom()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyZoom()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isZoomable) return super.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        val bounds = imageBounds() ?: return false
        if (zoom <= 1f) return false
        return if (direction > 0) bounds.right > width + 0.5f else bounds.left < -0.5f
    }

    /** Zooms by [factor] about the point ([focusX], [focusY]), within 1× to [MAX_ZOOM]×. */
    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        val next = (zoom * factor).coerceIn(1f, MAX_ZOOM)
        val applied = next / zoom
        panX = applied * panX + (1 - applied) * focusX
        panY = applied * panY + (1 - applied) * focusY
        zoom = next
        applyZoom()
    }

    /** Where the image is drawn at the current zoom, before the pan is kept within the view. */
    private fun imageBounds(): RectF? {
        val image = drawable ?: return null
        if (width == 0 || height == 0 || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) return null
        val fit = minOf(width.toFloat() / image.intrinsicWidth, height.toFloat() / image.intrinsicHeight)
        val w = image.intrinsicWidth * fit
        val h = image.intrinsicHeight * fit
        val left = zoom * (width - w) / 2 + panX
        val top = zoom * (height - h) / 2 + panY
        return RectF(left, top, left + zoom * w, top + zoom * h)
    }

    private fun applyZoom() {
        val image = drawable ?: return
        var bounds = imageBounds() ?: return
        // A zoomed image covers the view where it is larger than it, and stays centred where not.
        panX += shift(bounds.left, bounds.right, width.toFloat())
        panY += shift(bounds.top, bounds.bottom, height.toFloat())
        bounds = imageBounds() ?: return
        val scale = bounds.width() / image.intrinsicWidth
        imageMatrix = Matrix().apply {
            setScale(scale, scale)
            postTranslate(bounds.left, bounds.top)
        }
    }

    private fun shift(start: Float, end: Float, size: Float): Float = when {
        end - start <= size -> (size - (end - start)) / 2 - start
        start > 0 -> -start
        end < size -> size - end
        else -> 0f
    }

    private companion object {
        const val MAX_ZOOM = 4f
        const val DOUBLE_TAP_ZOOM = 2.5f
    }

    /** Pinch, double tap and drag zoom the image; off, the view takes touches as a plain image does. */
    var isZoomable: Boolean = true
}
