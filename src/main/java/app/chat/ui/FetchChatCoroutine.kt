/*
 * Fetches the chat for the fragment's current conversation id, running the lookup on the IO
 * dispatcher.
 */
package app.chat.ui

import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatFragment.fetchChat() = withContext(Dispatchers.IO) {
    LiveChatUtil.getChatWithAnyId(
        chat?.convID
    )
}
