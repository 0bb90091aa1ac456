/*
 * Reports, through invoke, whether LiveChatUtil has voice messages enabled.
 */
package app.chat.ui

import com.zoho.livechat.android.utils.LiveChatUtil

internal object VoiceMessageEnabledCheck {
    operator fun invoke(): Boolean = LiveChatUtil.isVoiceMessageEnabled()
}
