package resources

import com.zoho.livechat.android.R

/**
 * The colours of the conversations list's rows.
 */
object ColorResources {
    val colorSecondary = R.color.kit_color_secondary
    val colorAccent = R.color.kit_color_accent
}
