package helpers

import androidx.appcompat.widget.Toolbar

object ViewUtils {
    /** Shows [subtitle] under the toolbar's title. */
    @JvmStatic
    fun setSubtitle(toolbar: Toolbar, subtitle: CharSequence?) {
        toolbar.subtitle = subtitle
    }

    // chat screen B
    @JvmStatic
    fun hide(view: android.view.View?) {
        view?.visibility = android.view.View.GONE
    }

    @JvmStatic
    fun show(view: android.view.View?) {
        view?.visibility = android.view.View.VISIBLE
    }
}
