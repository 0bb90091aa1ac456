package repository

import com.zoho.livechat.android.utils.LiveChatUtil
import java.util.concurrent.ConcurrentHashMap
import response.OperationResult
import response.ResourceError

/**
 * The outcome of each chat the host app asked to start, by the id it was asked under (an
 * acknowledgement key, chat id or conversation id): the chat, or the error it ended with. The
 * newest outcome of an id replaces the one before.
 */
object ChatRepository {
    internal val chatResults = ConcurrentHashMap<String, OperationResult>()

    /** Keeps [result] as the outcome of the start-chat request [chatId]. */
    fun setChatResult(chatId: String, result: OperationResult) {
        chatResults[chatId] = result
        LiveChatUtil.log("Start chat $chatId: " + if (result.isSuccess) "started" else result.error?.message)
    }

    /** Ends the start-chat request [chatId]: one that got no outcome ends as failed. */
    fun finishRequest(chatId: String) {
        if (chatResults.putIfAbsent(chatId, OperationResult.failure(ResourceError.UNKNOWN)) == null) {
            LiveChatUtil.log("Start chat $chatId: ended with no outcome")
        }
    }
}
