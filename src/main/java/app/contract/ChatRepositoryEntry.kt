/*
 * Declares the conversation operations a repository supplies to the use cases, each returning its
 * outcome wrapped in a SalesIQResult, with Unit where no value comes back. Calls that open, join,
 * leave a message, save drafts, update or clear conversations are suspending; reads and writes of
 * stored values, flags and times are plain calls.
 */
package app.contract

import app.calls.CallListener
import app.media.MediaType
import app.sessionkeys.ChatSessionKey
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import conversation.usecase.GetFlowMessageUseCase

/** The conversations repository as the conversation use cases call it. */
interface ChatRepositoryEntry {
    /**
     * Only acknowledgementKey, mediaType and the two flags must be given; every other argument may
     * be null.
     */
    suspend fun openConversationWithResult(
        acknowledgementKey: String,
        question: String?,
        departmentId: String?,
        mediaType: MediaType,
        conversationOpened: Boolean,
        suppressInitialMessages: Boolean,
        source: String?,
        department: String?,
        topicId: String?,
        questionMessage: Message?,
        callListener: CallListener?,
    ): SalesIQResult<Unit>

    suspend fun joinConversation(chatId: String?, conversationId: String?): SalesIQResult<Unit>

    /**
     * Unlike opening, every argument here may be null, and the result carries a
     * LeaveMessageResponse rather than Unit.
     */
    suspend fun leaveMessage(
        chatId: String?,
        acknowledgementKey: String?,
        departmentId: String?,
        question: String?,
        source: String?,
        mediaType: MediaType?,
    ): SalesIQResult<LeaveMessageResponse>

    suspend fun saveDraft(chatId: String?, draft: String?): SalesIQResult<Unit>

    suspend fun saveDraftForForm(chatId: String?): SalesIQResult<Unit>

    /**
     * Every argument is nullable, so a caller may pass only some of them.
     */
    suspend fun updateConversation(
        conversationId: String?,
        status: Int?,
        timerStartTime: Long?,
        timerEndTime: Long?,
        extras: SalesIQChat.Extras?
    ): SalesIQResult<Unit>

    fun getConversationStatusMessage(chatId: String, type: GetFlowMessageUseCase.WaitType): SalesIQResult<String>

    fun getInputFieldValue(fieldType: Form.Message.Meta.InputCard.FieldType): SalesIQResult<String?>

    /**
     * The caller supplies the default value along with the key.
     */
    fun getPreferenceBoolean(preferenceKey: ChatSessionKey, defaultValue: Boolean): SalesIQResult<Boolean>

    fun setPreferenceBoolean(preferenceKey: ChatSessionKey, value: Boolean): SalesIQResult<Unit>

    /**
     * The result holds a nullable Long, so a chat may have no time stored.
     */
    fun getLatestConversationTime(chatId: String): SalesIQResult<Long?>

    fun updateLatestConversationTime(chatId: String, time: Long): SalesIQResult<Unit>

    fun clearJoinedConversations(): SalesIQResult<Unit>

    suspend fun clearConversations(chatIds: List<String>): SalesIQResult<Boolean>
}
