package com.zoho.livechat.android.modules.common.ui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The launcher's button when it is anchored to the top or bottom edge of the screen instead of
 * floating. Setting [fabsVisibility] shows or hides it.
 */
class MobilistenToggleFAB @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    /** The edge the button is anchored to. */
    enum class Position { Top, Bottom }

    /** How far the button stands from its edge, whether it shows, and at which edge. */
    data class FabsVisibility(val offset: Float, val isVisible: Boolean, val position: Position)

    var fabsVisibility: FabsVisibility? = null
        set(value) {
            field = value
            if (value != null) visibility = if (value.isVisible) VISIBLE else GONE
        }
}
