package app.remote

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.network.JsonHelper
import app.preferences2.ChatClock
import app.repository.MessagesRepository
import app.repository.SettingsRepository
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import scopes.AppScopes

/** The visitor's rating of a conversation, sent to the server. */
class FeedbackRemoteDataSource {
    interface FeedbackApi {
        @POST("visitor/v2/{screen}/conversations/{chat_id}/feedback")
        suspend fun sendFeedback(@Path("screen") screen: String, @Path("chat_id") chatId: String, @Body body: JsonObject): Response<JsonObject>
    }

    /** Whether the server took [rating] (1 to 3) and [feedback] for the chat [chatId]. */
    suspend fun sendFeedback(chatId: String, rating: Int, feedback: String?): Boolean = withContext(Dispatchers.IO) {
        val body = JsonObject().apply {
            addProperty("rating", rating)
            feedback?.let { addProperty("feedback", it) }
        }
        runCatching {
            JsonHelper.getRetrofit().create(FeedbackApi::class.java)
                .sendFeedback(SettingsRepository.getInstance().screenName, chatId, body).isSuccessful
        }.onFailure { LiveChatUtil.log(it) }.getOrDefault(false)
    }

    companion object {
        /** Sends the rating without waiting for the answer; a failure is logged, a rating taken is kept on the chat's feedback card. */
        @JvmStatic
        fun sendInBackground(chatId: String, rating: Int, feedback: String?) {
            AppScopes.backgroundScope.launch {
                if (!FeedbackRemoteDataSource().sendFeedback(chatId, rating, feedback)) {
                    LiveChatUtil.log("Feedback for $chatId was not taken")
                    return@launch
                }
                // Taken: the chat's feedback card keeps the rating, and the chat screen gets the rated card
                // (ChatEventCoroutine hands it to onMessageAction).
                val application = MobilistenInitProvider.e() ?: return@launch
                val attachment = Message.Attachment(rating = rating, ratingMessage = feedback, feedbackTime = ChatClock.now())
                val rated = MessagesRepository.getInstance(application)
                    .updateMessage(Message(chatId = chatId, messageType = Message.MessageType.Feedback, id = chatId, attachment = attachment)).data ?: return@launch
                LocalBroadcastManager.getInstance(application).sendBroadcast(
                    Intent("receivelivechat").putExtra("message", "feedback_rated").putExtra("feedback_card", JsonHelper.getGson().toJson(rated))
                )
            }
        }
    }
}
