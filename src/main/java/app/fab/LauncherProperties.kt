package app.fab

import com.zoho.livechat.android.modules.common.ui.views.MobilistenToggleFAB

/**
 * How the host wants the launcher: floating over its screens (draggable) or anchored to the top
 * or bottom edge as the toggle button.
 */
data class LauncherProperties(
    val isFloating: Boolean = true,
    val position: MobilistenToggleFAB.Position = MobilistenToggleFAB.Position.Bottom,
)
