/*
 * Reports, through invoke, whether LiveChatUtil has file sharing enabled.
 */
package app.chat.ui

import com.zoho.livechat.android.utils.LiveChatUtil

internal object FileSharingEnabledCheck {
    operator fun invoke(): Boolean = LiveChatUtil.isFileSharingEnabled()
}
