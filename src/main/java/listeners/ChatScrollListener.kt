package listeners

import com.zoho.livechat.android.modules.messages.domain.entities.Message

/** The chat list's paging and visibility: older messages asked for above [message]. */
interface ChatScrollListener {
    fun onLoadMore(message: Message)

    fun onVisibilityChanged(isVisible: Boolean)
}
