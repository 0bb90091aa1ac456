/*
 * Opens a conversation through the repository and keeps the shared audio call flags in step with
 * the outcome. createChat forwards every argument to the repository and returns its result as it
 * came back. Only for the Audio type does it then touch CallState: on success it reports pending
 * UI flags as analytics events, and on failure it resets all three flags.
 */
package conversation.usecase

import app.calls.CallListener
import app.preferences.PreferenceKey as AnalyticsEvent
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import app.media.MediaType as ConversationType
import app.contract.ChatRepositoryEntry as ConversationsRepository

class ChatCreator(
    private val conversationsRepository: ConversationsRepository
) {
    suspend fun createChat(
        acknowledgementKey: String,
        question: String?,
        departmentId: String?,
        type: ConversationType = ConversationType.Chat,
        conversationOpened: Boolean,
        suppressInitialMessages: Boolean,
        source: String?,
        department: String?,
        topicId: String?,
        message: Message? = null,
        callListener: CallListener? = null
    ): SalesIQResult<*> {
        // Arguments are passed by position, so their order must match the repository method's
        // parameter order.
        val res = conversationsRepository.openConversationWithResult(
            acknowledgementKey,
            question,
            departmentId,
            type,
            conversationOpened,
            suppressInitialMessages,
            source,
            department,
            topicId,
            message,
            callListener
        )
        if(res.isSuccess){
            res.data as Unit
            // Log pending audio call UI events once the chat was created
            if (type == ConversationType.Audio) {
                // Each flag is reported at most once, because it is cleared right after its event
                // is tracked. If both flags are set, AudioOutgoingUIShown is tracked before
                // AudioOutgoingUICleared, and both end false.
                if (app.color.CallState.audioOutgoingUIShown) {
                    app.chat.flow.ChatFlowController.trackEvent(AnalyticsEvent.AudioOutgoingUIShown)
                    app.color.CallState.audioOutgoingUIShown = false
                }
                if (app.color.CallState.audioOutgoingUICleared) {
                    app.chat.flow.ChatFlowController.trackEvent(AnalyticsEvent.AudioOutgoingUICleared)
                    app.color.CallState.audioOutgoingUICleared = false
                }
            }
        }
        if(!res.isSuccess){
            (res.error)!!
            // Reset the audio call state when creating the chat failed
            if (type == ConversationType.Audio) {
                // Failure also clears audioOutgoingActive, which the success path leaves
                // untouched.
                app.color.CallState.audioOutgoingActive = false
                app.color.CallState.audioOutgoingUIShown = false
                app.color.CallState.audioOutgoingUICleared = false
            }
        }
        return res
    }
}
