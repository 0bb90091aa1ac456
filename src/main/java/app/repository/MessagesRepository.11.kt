package app.repository

import android.app.Application
import app.result.Result
import com.google.gson.Gson
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.modules.common.data.remote.responses.a_2
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.data.repository.mapper.g
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import livechat.ui.view.StringUtils
import java.io.File

class MessagesRepository private constructor(application: Application) : MessageActions {

	companion object {
		@Volatile
		private var instance: MessagesRepository? = null
		private val lock = Any()

		fun getInstance(application: Application): MessagesRepository {
			return synchronized(lock) {
				// Holding the lock across the null check means only one instance is ever built;
				// the constructor is private, so this is the only way to get one.
				this.instance ?: MessagesRepository(application).also { instance = it }
			}
		}
	}

	enum class RetryType {
		GeneralRetry, WmsFailedRetry
	}

	/**
	 * Unlike the per-call callback in sendMessages, this one passes a null conversation id.
	 */
	private val block = { messageId: String, progress: Int? ->
		updateStatus(this,  null,messageId, progress)
	}

	private lateinit var application: Application
	private lateinit var messageStore: Lazy<ChatSession>
	private lateinit var messageStore2: Lazy<MessageRepository>
	private lateinit var attachmentStore: Lazy<MessageApi>
	private lateinit var userStore: Lazy<ConversationsLocalDataSource>
	private lateinit var apiClient: Lazy<Gson>
	private lateinit var actionStore: Lazy<MessageAction2>
	private lateinit var attachmentStore2: Lazy<MessageAction2>
	init {
		this.application = application
		messageStore = SingletonHolder.lazyInjectTo(ChatSession.Companion)
		messageStore2 = SingletonHolder.lazyInjectTo(MessageRepository.Companion)
		attachmentStore = SingletonHolder.lazyInjectTo(MessageApi.Companion)
		userStore = SingletonHolder.lazyInjectTo(ConversationsLocalDataSource.Companion)
		apiClient = AwsClient.lazyInjectTo(Gson::class.java)
		actionStore = SingletonHolder.lazyInjectTo(MessageAction2.Companion)
		attachmentStore2 = SingletonHolder.lazyInjectTo(MessageAction2.Companion)
	}
	
	override suspend fun sendMessages(
		sessionId: String, conversationId: String, chatId: String, messages: List<Message>, retryType: RetryType?
	): Result<Unit> {
		val store: ChatSession = getConversationContextStore()
		val screenName = store.getScreenName() ?: return a_2.c(SalesIQResponse.b<Unit>(Throwable("screenName must not be null for sendMessage()")))
		val messageCallback: (String, Int?) -> Unit = { messageId, progress ->
			updateStatus(this, conversationId, messageId, progress)
		}
		// Kept the same length and order as messages, with null where a message has no local file,
		// so index i matches the i-th id, file name and type in the request.
		val localPaths = messages.map {
			val filePath = it.extras?.localFilePath ?: return@map null
			return@map File(filePath)
		}
		// Only a first send, with no retry type, writes each message with its starting status.
		if (retryType == null) {
			messages.forEach {
				val hasAttachment = StringUtils.e(it.attachment) || localPaths.isNotEmpty()
				val status = if (hasAttachment) {
					// 10485760 bytes is 10 × 1024 × 1024.
					val size = StringUtils.s(it.extras?.localFileSize.toString())
					// Files of 10 MB or more are marked as failed instead of being uploaded
					if (size >= 10485760L) {
						Message.f_2.Failure
					} else {
						Message.f_2.Uploading
					}
				} else {
					Message.f_2.Sending
				}
				sendAttachmentMessage(sessionId, conversationId, chatId, it.id, it.content, it.messageType, status, it.attachment, it.extras, it.respondedMessage, null)
			}
		}
		// Progress starts at 0 for every message before the request; a successful send clears it
		// to null again.
		messages.forEach {
			updateMessageProgress(conversationId, it.id, 0)
		}
		val file = getMessageDataSource()
		val result = file.sendMessagesRequest(screenName, chatId, messages.map { it.id }, store.getVisitorId(), store.getDeviceId(), localPaths, messages.map { it.attachment?.fileName ?: "" }, messages.map { it.attachment?.type ?: "" }, messageCallback)
		if (result.isSuccess) {
			// Unlocked in finally so a failure while reading or updating a message never leaves
			// the write lock held.
			val lock = MutexHolder.writeLock
			lock.lock(null)
			try {
				messages.forEach {
					updateMessageProgress(conversationId, it.id, null)
					val entity: MessageEntity? = getChatRepository().getMessage(chatId, conversationId, null, null, it.id).data
					val message = entity?.g(application, getGson())
					LiveChatUtil.log("WmsDelay Message sent in API, ${if (message != null) "Message is yet to be received from WMS" else "Message has been received from WMS"}")
					// A message still found locally after the API succeeds is set to WaitingForWms
					// and its delay is checked.
					if (message != null) {
						getChatRepository().updateMessageStatus(conversationId, it.id, Message.f_2.WaitingForWms)
						checkWmsDelay(chatId, conversationId, it.id)
					}
				}
			} finally {
				lock.unlock(null)
			}
		} else {
			// A missing error falls back to code -1; a null code skips handleError.
			val code = (result.error ?: SalesIQResponse.Error(null, SalesIQResponse.Error.ErrorResponse(SalesIQResponse.Error.ErrorResponse.Error_2(-1, "Error is null")))).b()
			if (code != null) {
				getConversationsLocalDataSource().handleError(chatId, code.toInt())
			}
			// On failure every message in the batch is marked Failure.
			messages.forEach {
				getChatRepository().updateMessageStatus(conversationId, it.id, Message.f_2.Failure)
			}
		}
		return a_2.c(result)
	}
	
	fun getMessageCallback(): (String, Int?) -> Unit {
		return block
	}
	
	override suspend fun updateRespondedMessage(
		conversationId: String, messageId: String, respondedMessage: Message.RespondedMessage
	): Result<Unit> {
		val message = getGson().toJson(respondedMessage)
		return getChatRepository().saveRespondedMessage(conversationId, messageId, message)
	}

	fun isBotMessage(message: Message): Boolean {
		// Question messages always count as bot messages, and Trigger mode always excludes one.
		return if (message.messageType == Message.g_2.Question) {
			true
		} else {
			val sender = message.sender
			val meta = message.meta
			val mode = message.mode
			val format = if (meta != null) meta.operationUser else null
			if (sender != null && sender.startsWith("\$") && StringUtils.g(format)) {
				if (!StringUtils.g(mode) && mode == Message.d_2.Trigger) {
					false
				} else {
					true
				}
			} else {
				false
			}
		}
	}
}
