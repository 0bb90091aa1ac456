package conversation.usecase

import app.chat.StartChatExtras
import app.result.Result
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import conversation.model.ConversationType
import conversation.repository.ConversationsRepository

class ChatCreator(
    private val conversationsRepository: ConversationsRepository
) {
    suspend fun createChat(
        visitorName: String?,
        visitorEmail: String?,
        deptId: String,
        type: ConversationType = ConversationType.Chat,
        showPreChatForm: Boolean,
        preChatFormSubmitted: Boolean,
        question: String?,
        deptName: String,
        appName: String,
        message: Message? = null,
        extras: StartChatExtras? = null
    ): Result<*> {
        val res = conversationsRepository.createChat(
            visitorName,
            visitorEmail,
            deptId,
            type,
            showPreChatForm,
            preChatFormSubmitted,
            appName,
            question,
            deptName,
            message,
            extras
        )
        if(res.isSuccess){
            // A success value is expected to be Unit. Any other value makes this cast throw.
            res.valueOrNull as Unit
            // Log pending audio call UI events once the chat was created
            if (type == ConversationType.Audio) {
                // Each pending flag is logged at most once and then cleared, so a later successful
                // creation does not log it again.
                if (app.color.CallState.current.shouldLogOutgoingUIShown) {
                    app.chat.flow.ChatFlowController.logEvent(app.analytics.AnalyticsEvent.AudioOutgoingUIShown)
                    app.color.CallState.current.shouldLogOutgoingUIShown = false
                }
                if (app.color.CallState.current.shouldLogOutgoingUICleared) {
                    app.chat.flow.ChatFlowController.logEvent(app.analytics.AnalyticsEvent.AudioOutgoingUICleared)
                    app.color.CallState.current.shouldLogOutgoingUICleared = false
                }
            }
        }
        if(!res.isSuccess){
            (res.failure)!!
            // Reset the audio call state when creating the chat failed
            if (type == ConversationType.Audio) {
                // On failure all three flags are cleared, so a retry starts with no call marked as
                // initiated and no UI events pending.
                app.color.CallState.current.isCallInitiated = false
                app.color.CallState.current.shouldLogOutgoingUIShown = false
                app.color.CallState.current.shouldLogOutgoingUICleared = false
            }
        }
        // The repository result is returned unchanged whether it succeeded or failed.
        return res
    }
}
