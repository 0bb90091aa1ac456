/*
 * Suspending wrapper that returns LiveChatUtil's chat for an id, possibly null.
 */
package app.chat.ui

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun getChatCoroutine(chatId: String): SalesIQChat? =
    LiveChatUtil.getChat(chatId)
