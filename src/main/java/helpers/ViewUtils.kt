package helpers

import androidx.appcompat.widget.Toolbar

object ViewUtils {
    /** Shows [subtitle] under the toolbar's title. */
    @JvmStatic
    fun setSubtitle(toolbar: Toolbar, subtitle: CharSequence?) {
        toolbar.subtitle = subtitle
    }

    @JvmStatic
    fun hide(view: android.view.View?) {
        view?.visibility = android.view.View.GONE
    }

    @JvmStatic
    fun show(view: android.view.View?) {
        view?.visibility = android.view.View.VISIBLE
    }

    /** The send button's icon while the visitor can start a chat. */
    @JvmStatic
    val startChatIcon: Int = com.zoho.livechat.android.R.drawable.siq_ic_start_chat

    /** The send button's icon while a message can be sent. */
    @JvmStatic
    val sendIcon: Int = com.zoho.livechat.android.R.drawable.siq_ic_send
}
