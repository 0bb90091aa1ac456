/*
 * Draws a page indicator under a RecyclerView, with one dot for each adapter item. The dot of the
 * first fully visible item is opaque and the others are faded. A scroll listener tracks that item
 * and redraws only when it changes. With fewer than two items the view is zero wide and draws
 * nothing.
 */
package com.zoho.commons

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import style.AppStyle

/**
 * A row of dots under a paged list, one per page, the current page's dot drawn solid.
 */
class PagerScrollingIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dotSize = AppStyle.dpToPx(6f)
    private val spacing = AppStyle.dpToPx(6f)
    private var recyclerView: RecyclerView? = null

    /** The page shown now. */
    var currentPage = 0
        private set

    /**
     * Zero until a list with an adapter is attached, which keeps the indicator empty.
     */
    private val pageCount: Int
        get() = recyclerView?.adapter?.itemCount ?: 0

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val first = manager.findFirstCompletelyVisibleItemPosition()
            // NO_POSITION means no item is fully visible, as happens mid-swipe between pages, so
            // the last page is kept.
            if (first != RecyclerView.NO_POSITION && first != currentPage) {
                currentPage = first
                invalidate()
            }
        }
    }

    /** Follows the pages of [recyclerView] (another list followed before is let go). */
    fun attachToRecyclerView(recyclerView: RecyclerView) {
        // Detaching from the previous list stops its scrolls from moving this indicator.
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        currentPage = 0
        recyclerView.addOnScrollListener(scrollListener)
        requestLayout()
        invalidate()
    }

    /**
     * Three pages with 6dp dots and 6dp gaps need 3×6 + 2×6 = 30dp of width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = pageCount
        setMeasuredDimension(
            resolveSize(if (count > 1) count * dotSize + (count - 1) * spacing else 0, widthMeasureSpec),
            resolveSize(dotSize, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val count = pageCount
        if (count < 2) return
        val radius = dotSize / 2f
        for (i in 0 until count) {
            paint.color = currentTextColor()
            // The alpha is set after the colour because setting the colour also resets the paint's
            // alpha.
            paint.alpha = if (i == currentPage) 255 else 90
            // Each dot's centre is one dot plus one gap further right than the one before. For
            // example, the third dot (i = 2) sits at radius + 2 × 12dp.
            canvas.drawCircle(radius + i * (dotSize + spacing), height / 2f, radius, paint)
        }
    }

    private fun currentTextColor(): Int = app.color.ColorUtils.getAttrColor(context, android.R.attr.textColorPrimary)
}
