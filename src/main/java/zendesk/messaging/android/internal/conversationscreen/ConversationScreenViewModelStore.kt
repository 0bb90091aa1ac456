package zendesk.messaging.android.internal.conversationscreen

import android.content.Context
import app.conversation.LabelProvider
import app.conversation.MessageItemFactory
import app.conversation.MessageListFactory
import app.conversation.TimestampFormatter
import app.coroutines.CoroutineDispatchers
import app.di.MessagingModule
import app.messaging.data.MessagingStorageSerializer
import app.result2.Credentials
import conversations.cache.ConversationsListPersistence
import kotlinx.coroutines.Dispatchers

/**
 * Keeps the conversation screen's view model per credentials, so the image viewer opened from
 * that screen follows the same state.
 */
internal object ConversationScreenViewModelStore {
    private val viewModels = mutableMapOf<String, ConversationScreenViewModel>()

    /**
     * The kept view model for these credentials when its conversation matches, or when any
     * conversation will do (a null id); otherwise a new one, kept in its place.
     */
    fun getOrCreate(context: Context, credentials: String, conversationId: String?): ConversationScreenViewModel? {
        viewModels[credentials]?.takeIf { conversationId == null || it.conversationId == conversationId }?.let { return it }
        val parsed = Credentials.deserialize(credentials) ?: return null
        val appContext = context.applicationContext
        val module = MessagingModule()
        val storage = module.provideStorage(appContext, module.provideStorageType(MessagingStorageSerializer()))
        val labelProvider = LabelProvider(appContext)
        val timestampFormatter = TimestampFormatter()
        return ConversationScreenViewModel(
            context = appContext,
            conversationKit = module.provideConversationKit(parsed),
            conversationId = conversationId,
            messageListFactory = MessageListFactory(MessageItemFactory(labelProvider, timestampFormatter), labelProvider, timestampFormatter),
            listStorage = ConversationsListPersistence(Dispatchers.IO, storage),
            messagingModule = module,
            repository = module.provideMessagingRepository(CoroutineDispatchers(), storage),
        ).also { viewModels[credentials] = it }
    }

    fun remove(viewModel: ConversationScreenViewModel) {
        viewModels.values.remove(viewModel)
    }
}
