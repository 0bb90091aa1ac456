package helpers

import androidx.appcompat.widget.Toolbar

object ViewUtils {
    /** Shows [subtitle] under the toolbar's title. */
    @JvmStatic
    fun setSubtitle(toolbar: Toolbar, subtitle: CharSequence?) {
        toolbar.subtitle = subtitle
    }
}
