package app.repository

import android.app.Application
import app.color.DepartmentHelper
import app.domain.BaseMessagesRepository
import app.forms.formKeyOf
import app.mappers.toFormMessage
import app.preferences.PreferenceKey
import app.preferences.preferenceKeyOf
import app.result.Result
import app.session.AppStatus
import app.session.ChatSession
import app.session.ChatSessionStore
import app.time.TimeUtils
import app.utils.fromJsonSafely
import app.utils.isNotNull
import chat.errors.FormErrorCode
import chat.errors.RepositoryErrorCode
import com.google.gson.JsonObject
import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.toSalesIQResult
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ConversationSync
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlin.jvm.internal.Ref

class MessagesRepository : BaseMessagesRepository {

    companion object {
        @JvmField
        var lock: Any = Any()
    }

    @JvmField
    val application: Application

    @JvmField
    val lazyMessageHelper: Lazy<*>

    @JvmField
    val lazyConversationsLocalDataSource: Lazy<*>

    @JvmField
    val lazyInputCardValueSource: Lazy<*>

    @JvmField
    val lazyGson: Lazy<*>

    @JvmField
    val lazyMessagesLocalDataSource: Lazy<*>

    @JvmField
    val lazyMessagesRemoteDataSource: Lazy<*>

    @JvmField
    val lazyChatSession: Lazy<ChatSession>

    @JvmField
    val callback: Function2<Any?, Any?, Any?>

    enum class RetryType {
        GeneralRetry,
        WmsFailedRetry,
    }

    val chatSessionStore: ChatSessionStore
        get() = ChatSessionStore.getInstance()

    override suspend fun updateMessageType(screenName: String, chatId: String, type: Message.MessageType?) =
        messagesLocalDataSource.updateMessageType(screenName, chatId, type)

    val chatSession: ChatSession
        get() = lazyChatSession.value

    /**
     * Sends one answer to the ongoing form. Unless retrying, the answer is first stored locally as
     * Sending, then posted. On success the next form question is shown, or answered automatically
     * by calling this again with retry set.
     */
    override suspend fun sendOngoingFormMessage(
        chatId: String,
        messageId: String,
        text: String,
        screenName: String,
        messageType: Message.MessageType?,
        responded: Boolean,
        completed: Boolean,
        retry: Boolean,
    ): Result<Unit> {
        var isDepartmentSelected = responded
        var departmentStatusDiffers = false
        var result: Result<Unit>? = null

        val session: ChatSession = chatSession
        val appId = session.getAppId()
        val formId: String? = session.getFormId()
        if (!(isNotNull(appId) && isNotNull(formId))) {
            // Fails before anything is stored or sent when either the app id or the form id is
            // missing.
            return toSalesIQResult(SalesIQResponse.failure(Throwable("Screen name is null for logDebugInfo")))
        }

        val respondedMessage = if (messageType == Message.MessageType.Skip) {
            Message.RespondedMessage(Message.MessageType.Skip, "-")
        } else {
            null
        }
        // On retry the Sending message already exists locally, so only the remote send is
        // repeated.
        if (!retry) {
            // A skipped answer is stored as Text, with the skip carried in respondedMessage as
            // "-".
            val insertType = (if (messageType == Message.MessageType.Skip) null else messageType)
                ?: Message.MessageType.Text
            val meta = fromJsonSafely(
                gson,
                JsonObject().apply { addProperty("form_msg", true) },
                Message.Meta::class.java
            )
            insertMessage(
                chatId,
                messageId,
                null,
                screenName,
                text,
                insertType,
                Message.MessageStatus.Sending,
                null,
                null,
                respondedMessage,
                null,
                meta
            )
        }
        // Set before the remote call, so it is written even if the send fails.
        session.putValue(PreferenceKey.OngoingConversationContextAcknowledgementKey, chatId, true)
        // Only a skipped answer sends a responded message. Otherwise null is passed.
        val respondedMessageJson = respondedMessage?.let { gson.toJsonTree(it) }?.asJsonObject
        val response = messagesRemoteDataSource.sendFormMessage(
            appId!!,
            formId!!,
            screenName,
            text,
            session.getVisitorId(),
            respondedMessageJson,
            completed
        )

        if (!response.isSuccess) {
            // A form-context-completed error means the server already finished the form. The
            // cached online and offline forms are dropped, and the message is marked Sent rather
            // than Failure.
            val isFormContextCompleted = response.error?.code == FormErrorCode.FormContextCompleted.code
            if (isFormContextCompleted) {
                chatSessionStore.setFormMessage(null)
                chatSessionStore.forms?.remove(formKeyOf(AppStatus.Online))
                chatSessionStore.forms?.remove(formKeyOf(AppStatus.Offline))
                val chat = conversationsLocalDataSource.getChatFromAcknowledgementKey(chatId)
                if (chat != null && chat.deptid == null) {
                    // A chat with no department gets the first one listed. The non-null assertion
                    // throws if getDepartments returns null.
                    val departments = DepartmentHelper.getDepartments(false, null, chat.convID)!!
                    if (departments.isNotEmpty()) {
                        val department = departments[0]
                        chat.deptid = department.id
                        chat.departmentName = department.name
                        ConversationSync.syncConversation(chat)
                    }
                }
                val isAppOnline = AppStatus.from(
                    session.getString(PreferenceKey.OngoingConversationContextAppStatus, null).data
                ) == AppStatus.Online
                // A missing department gives null, which never equals isAppOnline, so it counts as
                // a differing status.
                val department = DepartmentHelper.getDepartment(chat?.deptid)
                // The department's status has to match the app status the form was answered for
                if (department?.isOnline == isAppOnline) {
                    LiveChatUtil.setFormContextCompleted()
                } else {
                    departmentStatusDiffers = true
                }
                messagesLocalDataSource.updateMessageStatus(messageId, screenName, Message.MessageStatus.Sent)
                session.putValue(PreferenceKey.OngoingConversationContextAppStatus, null, true)
                session.putBoolean("is_ongoing_conversation_context_auto_reply_on", false)
            } else {
                messagesLocalDataSource.updateMessageStatus(messageId, screenName, Message.MessageStatus.Failure)
            }
        } else {
            var formMessage = response.data?.let { toFormMessage(it, gson) }
            chatSessionStore.setFormMessage(formMessage)
            messagesLocalDataSource.updateMessageStatus(messageId, screenName, Message.MessageStatus.Sent)
            if (formMessage?.meta != null) {
                val formText = formMessage.text
                // An empty form text is replaced by its string resource, or stays empty if it has
                // none.
                if (formText != null && formText.isEmpty()) {
                    val string = if (formMessage.stringResourceId != null) {
                        application.getString(formMessage.stringResourceId!!)
                    } else {
                        ""
                    }
                    formMessage = formMessage.copy(text = string)
                }
            }

            val chat = conversationsLocalDataSource.getChatFromAcknowledgementKey(chatId)
            // One millisecond past the current server time, so the pending message is stamped
            // later than a message stamped now, e.g. 1000 becomes 1001.
            val messageTime = TimeUtils.getServerTime() + 1L
            // Stays null unless a form message is created below. insertPendingFormMessage receives
            // the holder itself.
            val pendingMessage = Ref.ObjectRef<Message>()
            if (formMessage?.meta != null && chat != null) {
                val meta = formMessage.meta
                if (meta?.suggestions != null) {
                    val departments = DepartmentHelper.getDepartments(chat.isTriggeredChat, null, chat.convID)
                    val size = departments.size
                    // Departments match on name or id, ignoring case. With none set, a single
                    // department is assigned outright, several leave the form question pending,
                    // and an empty list does neither.
                    if (chat.departmentName != null || chat.deptid != null) {
                        for (index in 0 until size) {
                            val department = departments[index]
                            if (department.name.equals(chat.departmentName, true) ||
                                department.id.equals(chat.deptid, true)
                            ) {
                                LiveChatUtil.log("onDepartmentSelected")
                                isDepartmentSelected = true
                                break
                            }
                        }
                    } else if (size == 1) {
                        val department = departments[0]
                        chat.deptid = department.id
                        chat.departmentName = department.name
                        ConversationSync.syncConversation(chat)
                        LiveChatUtil.log("onDepartmentSelected only one department available")
                        isDepartmentSelected = true
                    } else if (size > 1) {
                        pendingMessage.element = createFormMessage(chat, messageTime, formMessage)
                    }
                } else {
                    pendingMessage.element = createFormMessage(chat, messageTime, formMessage)
                }

                if (pendingMessage.element != null || isDepartmentSelected) {
                    val requestedMessages = session.getValue(
                        PreferenceKey.OngoingConversationContextRequestedMessages,
                        null
                    ).data as? HashSet<String?>
                    val inputCardType = formMessage.meta?.inputCard?.type
                    // Auto-answers only once a department is selected, and only when this card
                    // type was requested before or the question asks for the department.
                    if (isDepartmentSelected &&
                        ((requestedMessages != null &&
                            requestedMessages.contains(inputCardType?.let { Form.Message.Meta.InputCard.Type.toKey(it) })) ||
                            formMessage.meta?.fieldName == "department")
                    ) {
                        // When the card has no type, the value falls back to the chat's department
                        // name.
                        var value: String? = if (inputCardType != null) {
                            inputCardValueSource.getValue(inputCardType).data
                        } else {
                            val campaign = Form.Message.Meta.InputCard.Type.Campaign
                            if (inputCardType == campaign) {
                                val subscribedKey = PreferenceKey.IsCampaignSuggestionsSubscribed
                                if (session.contains(preferenceKeyOf(subscribedKey)).data == true) {
                                    application.getString(
                                        if (session.getBoolean(preferenceKeyOf(subscribedKey)).data == true) {
                                            R.string.campaign_suggestions_subscribed
                                        } else {
                                            R.string.campaign_suggestions_not_subscribed
                                        }
                                    )
                                } else {
                                    null
                                }
                            } else if (inputCardType != campaign) {
                                chat.departmentName
                            } else {
                                null
                            }
                        }
                        val type: Message.MessageType
                        // An empty answer to a skippable question is sent as Skip with "-". A null
                        // answer to a non-skippable one leaves value null, so the question is
                        // shown to the visitor instead.
                        if (value.isNullOrEmpty()) {
                            if (formMessage.meta?.isSkippable == true) {
                                type = Message.MessageType.Skip
                                value = "-"
                            } else {
                                type = Message.MessageType.Text
                            }
                        } else {
                            type = Message.MessageType.Text
                        }
                        if (value != null) {
                            // Answers the form question on the visitor's behalf
                            result = sendOngoingFormMessage(
                                chatId,
                                messageId,
                                value,
                                TimeUtils.getServerTime().toString(),
                                type,
                                true,
                                true,
                                true
                            )
                        } else {
                            insertPendingFormMessage(pendingMessage, chat)
                        }
                    } else {
                        insertPendingFormMessage(pendingMessage, chat)
                        // Records this card type as requested, so the next time it comes up with a
                        // department selected it is answered automatically.
                        val updatedRequestedMessages = requestedMessages ?: HashSet()
                        inputCardType?.let { Form.Message.Meta.InputCard.Type.toKey(it) }
                            ?.let { updatedRequestedMessages.add(it) }
                        session.putStringSet(
                            PreferenceKey.OngoingConversationContextRequestedMessages,
                            updatedRequestedMessages,
                            true
                        )
                    }
                }
            }
        }

        val responseResult = toSalesIQResult(response.copy(data = Unit))
        // A department status mismatch overrides both the response and any recursive result.
        if (departmentStatusDiffers) {
            return Result.failure(
                Result.Error(
                    "Form context completed but selected department status differs with the form",
                    RepositoryErrorCode.FormContextCompletedButDepartmentStatusDiffers.code
                )
            )
        }
        return result ?: responseResult
    }
}
