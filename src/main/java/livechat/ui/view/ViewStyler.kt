/*
 * Extension functions on View that set margins, build rounded or gradient rectangle backgrounds,
 * change visibility and animate a view's height or visibility, plus an object that exposes some of
 * them as static methods for Java callers. Most background setters go through
 * buildGradientDrawable, which fills a rectangle with a solid color or a gradient and rounds it by
 * per-corner radii or by one radius. setShapeBackground and applyRippleBackground then use that
 * background as the view's outline, so clipToOutline can clip content to the same corners. The
 * visibility helpers accept a null view, and expand and animateVisibility report completion
 * through an optional onEnd callback.
 */
package livechat.ui.view

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.color.ThemeColors
import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Each default reads the view's current margin, or 0 when the layout params carry no margins, so a
 * call such as setMargins2(top = 16) changes only the top margin and keeps the other three.
 */
fun View.setMargins2(
    start: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0,
    top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    end: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0,
    bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
) {
    with(layoutParams as ViewGroup.MarginLayoutParams) {
        setMargins(start, top, end, bottom)
    }
}

fun View.setGradientBackground(orientation: GradientDrawable.Orientation, vararg colors: Int) {
    background = GradientDrawable(orientation, colors)
}

fun View.setRoundedBackground(
    radius: Int,
    color: Int? = Color.BLACK,
    strokeWidth: Int = 0,
    strokeColor: Int? = Color.BLACK,
    clipToOutline: Boolean = true
) {
    background = GradientDrawable().apply {
        cornerRadius = radius.toFloat()
        color?.let { setColor(it) }
        setDither(true)
        shape = GradientDrawable.RECTANGLE
        // The stroke is drawn only when a stroke color is given and the width is positive, so the
        // default width of 0 leaves the shape without an outline even though strokeColor defaults
        // to black.
        if(strokeColor != null && strokeWidth > 0) {
            setStroke(strokeWidth, strokeColor)
        }
    }
    // The outline follows the rounded background, so clipping to the outline clips children and
    // content to the same corner radius.
    outlineProvider = ViewOutlineProvider.BACKGROUND
    this.clipToOutline = clipToOutline
}

/**
 * No stroke is passed, so these shapes never get an outline; the gradient is used only when colors
 * is non-null, and orientation matters only then.
 */
fun View.setShapeBackground(radii: FloatArray? = null, radius: Int? = null, color: Int? = null, colors: IntArray? = null, orientation: GradientDrawable.Orientation? = null, clipToOutline: Boolean = true) {
    background = buildGradientDrawable(
        radii = radii, radius = radius, color = color,
        orientation = orientation, colors = colors
    )
    outlineProvider = ViewOutlineProvider.BACKGROUND
    this.clipToOutline = clipToOutline
}

/**
 * These wrappers pass their arguments by position, so the second goes to radius and the third goes
 * to color.
 */
fun View.setCornerRadii(radii: FloatArray?) = setShapeBackground(radii)
fun View.setCornerRadiiWithColor(radii: FloatArray?, radius: Int?) =
    setShapeBackground(radii, radius)
fun View.setCornerRadiiWithStroke(radii: FloatArray?, radius: Int?, color: Int?) =
    setShapeBackground(radii, radius, color)


/**
 * Does nothing, and never calls onEnd, when the view has no parent.
 */
fun View.expand(duration: Long, onEnd: (() -> Unit)?) {
    if (this.parent != null) {
        // The current measured height is the start value, so a view that has not been measured yet
        // grows from 0.
        val height = measuredHeight
        val parentWidth = this.parent as ViewGroup
        // Measuring at the parent's exact width with an unspecified height gives the content's
        // natural height, the target. For example, a text block that wraps to 240px at that width
        // animates from 0 to 240.
        this.measure(
            View.MeasureSpec.makeMeasureSpec(parentWidth.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val animHeight = measuredHeight
        // Re-measure with a zero exact height so the view starts collapsed before animating.
        val variableWidth = this.parent as ViewGroup
        this.measure(
            View.MeasureSpec.makeMeasureSpec(variableWidth.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY)
        )
        val downAnimator: ValueAnimator =
            ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("height", height, animHeight)
            )
        downAnimator.duration = duration
        // Reassigning layoutParams to itself makes the view request a new layout, so each animated
        // height is applied on the next frame.
        downAnimator.addUpdateListener { animation: ValueAnimator ->
            this.layoutParams.height = animation.animatedValue as Int
            this.layoutParams = this.layoutParams
        }
        downAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Switching to WRAP_CONTENT at the end lets the view keep tracking later content
                // changes instead of staying at the fixed target height.
                this@expand.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                this@expand.requestLayout()
                onEnd?.invoke()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        downAnimator.start()
    }
}

fun buildGradientDrawable(
    radii: FloatArray? = null,
    radius: Int? = null,
    color: Int? = null,
    strokeWidth: Int? = null,
    strokeColor: Int? = null,
    orientation: GradientDrawable.Orientation? = null,
    colors: IntArray? = null,
): GradientDrawable = GradientDrawable().apply {
    // Any gradient colors are applied after the solid color, so they are set last when a caller
    // passes both.
    color?.let { setColor(ColorStateList.valueOf(it)) }
    colors?.let {
        setColors(colors)
        // LEFT_RIGHT is used when a gradient has no orientation given.
        setOrientation(orientation ?: GradientDrawable.Orientation.LEFT_RIGHT)
    }
    setDither(true)
    // Per-corner radii win over the single radius, and with neither the rectangle keeps square
    // corners.
    if (radii != null) cornerRadii = radii else if (radius != null) cornerRadius =
        radius.toFloat()
    // A stroke is added only when both strokeWidth and strokeColor pass isNotNull.
    if (strokeWidth.isNotNull() && strokeColor.isNotNull()) {
        setStroke(strokeWidth!!, strokeColor!!)
    }
    shape = GradientDrawable.RECTANGLE
}


fun View?.setGone() {
    this ?: return
    visibility = View.GONE
}

/**
 * A null view counts as neither gone nor visible, and an INVISIBLE view also returns false from
 * both properties.
 */
val View?.isGone: Boolean
    get() = this != null && visibility == View.GONE

val View?.isVisible: Boolean
    get() = this != null && visibility == View.VISIBLE

fun View?.setVisible() {
    this ?: return
    visibility = View.VISIBLE
}
fun View.setRippleBackground(color: Int) = applyRippleBackground(color)
fun View.setRippleBackgroundWithCorners(color: Int, radii: FloatArray?) =
    applyRippleBackground(color, radii = radii)
fun View.setRippleBackgroundWithStroke(color: Int, radii: FloatArray?, radius: Int?) =
    applyRippleBackground(color, radii = radii, radius = radius)
fun View.setRippleBackgroundWithClip(color: Int, radii: FloatArray?, radius: Int?, clip: Boolean) =
    applyRippleBackground(color, radii = radii, radius = radius, clipToOutline = clip)

/**
 * The ripple color defaults to the theme's colorControlHighlight, and the ripple is drawn over the
 * same rounded shape buildGradientDrawable makes.
 */
fun View.applyRippleBackground(
    color: Int,
    radii: FloatArray? = null,
    radius: Int? = null,
    clipToOutline: Boolean = true,
    rippleColor: Int = ThemeColors.resolveColor(context, android.R.attr.colorControlHighlight),
) {
    // Any failure while building or assigning the ripple is logged through LiveChatUtil.log
    // instead of being thrown to the caller.
    runCatching {
        background = RippleDrawable(
            ColorStateList.valueOf(rippleColor),
            buildGradientDrawable(radii = radii, radius = radius, color = color),
            null,
        )
        outlineProvider = ViewOutlineProvider.BACKGROUND
        this.clipToOutline = clipToOutline
    }.onFailure { exception -> LiveChatUtil.log(exception) }
}


/**
 * show only chooses the show or hide animation resource, while afterIn decides what happens to
 * visibility. When afterIn is true, a view that is already visible just gets onEnd and is
 * otherwise made visible before animating. When it is false, a gone view just gets onEnd and is
 * otherwise set gone when the animation ends.
 */
fun View.animateVisibility(show: Boolean, duration: Long?, afterIn: Boolean, onEnd: (() -> Unit)?) {
    val anim = AnimationUtils.loadAnimation(context, if (show) R.anim.launcher_view_show else R.anim.launcher_view_hide)
    if (afterIn) {
        if (isVisible) { onEnd?.invoke(); return }
        setVisible()
    } else if (isGone) { onEnd?.invoke(); return }
    // A non-null duration replaces the duration from the animation resource.
    duration?.let { anim?.duration = it }
    startAnimation(anim)
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {
            if (!afterIn) setGone()
            onEnd?.invoke()
        }
        override fun onAnimationRepeat(animation: Animation?) {}
    })
}

/**
 * Always plays the show animation and leaves the visibility handling to afterIn.
 */
fun View.animateIn(duration: Long? = null, afterIn: Boolean, onEnd: (() -> Unit)? = null) =
    animateVisibility(true, duration, afterIn, onEnd)

/**
 * The helpers above for callers that name a view instead of calling on it.
 */
object ViewStyler {
    @JvmStatic
    fun setGone(view: View?) = view.setGone()

    @JvmStatic
    fun setVisible(view: View?) = view.setVisible()

    /**
     * A background of [color] (or of the gradient [colors]) with the eight corner [radii] (two per
     * corner, clockwise from top left), its content clipped to them when [clipToOutline].
     */
    @JvmStatic
    @JvmOverloads
    fun applyRoundedBackground(view: View, color: Int, radii: FloatArray, colors: IntArray? = null, clipToOutline: Boolean = false) =
        view.setShapeBackground(radii = radii, color = color, colors = colors, clipToOutline = clipToOutline)

    /** Clips [view] to the eight corner [radii]. */
    @JvmStatic
    fun applyCorners(view: View, radii: FloatArray) = view.setCornerRadii(radii)

    /** A background of [color]. */
    @JvmStatic
    fun applyBackground(view: View, color: Int) = view.setShapeBackground(color = color, clipToOutline = false)

    // hide and show do the same as setGone and setVisible, including doing nothing for a null
    // view.
    @JvmStatic
    fun hide(view: View?) = view.setGone()

    @JvmStatic
    fun show(view: View?) = view.setVisible()
    /** A background of [color] with the corner [radii], else all corners [radius]. */
    @JvmStatic
    fun applyRoundedBackground(view: View, radii: FloatArray?, radius: Int, color: Int) =
        view.setShapeBackground(radii = radii, radius = radius, color = color)

    /** A background of [color] with the corner [radii], else all corners [radius] pixels. */
    @JvmStatic
    fun apply(view: View, color: Int, radii: FloatArray?, radius: Int) = applyRoundedBackground(view, radii, radius, color)

    /** A background of [color] with the corner [radii], else all corners [radius], else square ones. */
    @JvmStatic
    fun setRoundedBackground(view: View, radii: FloatArray?, radius: Int?, color: Int) =
        view.setShapeBackground(radii = radii, radius = radius, color = color, clipToOutline = false)

    /** A background of [color] with the corner [radii] (square when null), [padding] on every side. */
    @JvmStatic
    fun applyBackground(view: View, radii: FloatArray?, padding: Int, color: Int) {
        // Without radii the background has square corners, and clipping stays off so the content
        // is not cut to the shape.
        view.setShapeBackground(radii = radii, color = color, clipToOutline = false)
        // The same padding is set on every side and replaces any padding the view had.
        view.setPadding(padding, padding, padding, padding)
    }

    /** Takes off the tint a comment's style put on [view] (its background's, and an image's). */
    @JvmStatic
    fun resetStyle(view: View?) {
        // A null view is ignored.
        view ?: return
        // Clearing the tint list lets the background draw in its own colors. Only an ImageView has
        // its color filter cleared as well, and other view types keep theirs.
        view.backgroundTintList = null
        (view as? android.widget.ImageView)?.clearColorFilter()
    }
}
