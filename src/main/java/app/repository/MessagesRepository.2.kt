package app.repository

import android.app.Application

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message

import contracts.MessagesRepositoryContract
import mappers.MessageEntityMapper

import java.io.File
import kotlin.jvm.internal.Ref

internal class MessagesRepository private constructor(
    /** Application context */
    private val application: Application
) : MessagesRepositoryContract {

    private val messageStore: Lazy<*>

    private val messageStore2: Lazy<*>

    private val attachmentStore: Lazy<*>

    private val userStore: Lazy<*>

    private val apiClient: Lazy<*>

    private val actionStore: Lazy<*>

    private val attachmentStore2: Lazy<*>

    private val block: (Any?, Any?) -> Any?

    companion object {
        private var instance: MessagesRepository? = null
        private var lock = Any()

        fun getInstance(application: Application): MessagesRepository {
            // Creation happens under the lock so concurrent callers share one instance; only the
            // first caller's application is kept.
            synchronized(lock) {
                var repository = instance
                if (repository == null) {
                    repository = MessagesRepository(application)
                    instance = repository
                }
                return repository
            }
        }

        // Saves the referenced message locally when a user key is available, then updates the chat.
        private suspend fun persistMessage(repository: MessagesRepository, ref: Ref.ObjectRef<Message?>, chat: SalesIQChat) {
            val userKey = with(repository) { conversationContext.getUserKey() }
            if (userKey != null) {
                val observerID = with(repository) {
                    // A null message produces no entity, so nothing is inserted.
                    ref.element?.let {
                        MessageEntityMapper.toEntity(it, this.gson, userKey)
                    }
                }
                observerID?.let { repository.chatRepository.insertMessage(it, true) }
            }
            // This runs even without a user key or message, so the conversation is always updated.
            with(repository) {
                preferences.updateConversation(
                    chat.chid
                )
            }
        }

        fun deleteLocalAttachment(message: Message) {
            // Messages without a local path are skipped; a missing file makes delete return false
            // without throwing.
            message.extras?.localFilePath?.let {
                File(it).delete()
            }
        }
    }
}
