package app.repository

import app.config.ConfigStore
import app.provider.SessionProvider
import app.settings.SettingsStore
import com.zoho.livechat.android.modules.conversations.data.local.ConversationsLocalDataSource
import com.zoho.livechat.android.modules.messages.data.repository.mapper.mapRoomMessagesToDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Repository class responsible for managing message data operations.
 */
class MessagesRepository {

    /** Data source for retrieving conversations from local storage */
    val localDataSource: ConversationsLocalDataSource by lazy {
        ConversationsLocalDataSource.getInstance()
    }

    // region Store Properties

    private val configStore: ConfigStore by lazy { ConfigStore.getInstance() }

    private val settingsStore: SettingsStore by lazy { SettingsStore.getInstance() }

    val sessionProvider: SessionProvider by lazy { SessionProvider.getInstance() }

    /** State flow holding message lists by key */
    private val messagesState: MutableStateFlow<HashMap<String, List<Any?>>> by lazy {
        // The state starts as an empty map. Because a StateFlow hands new collectors its current
        // value, a keyed collector first receives an empty list.
        MutableStateFlow(HashMap())
    }

    /**
     * Retrieves a flow for a specific collection of messages identified by [key].
     *
     * @param key The key representing the collection of messages to retrieve.
     * @return A flow emitting the messages stored for the specified key, or an empty list.
     */
    fun getMessagesFlow(key: String): Flow<Any?> {
        // This reads from the shared state, so every call sees the same map. Each returned flow
        // only picks out the list under its own key.
        return KeyedMessageFlow(messagesState, key)
    }

 // endregion

    /** Flow wrapper mapping room messages to domain messages */
    class MessageFlow(
        private val flow: Flow<Any?>,
        private val repository: MessagesRepository
    ) : Flow<Any?> {
        override suspend fun collect(collector: FlowCollector<Any?>) {
            // The collector is wrapped so that every upstream emission is converted before it
            // reaches the downstream collector.
            flow.collect(MessageCollector(collector, repository))
        }

        class MessageCollector(
            private val collector: FlowCollector<Any?>,
            private val repository: MessagesRepository
        ) : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                // Each emitted value must be a list. The cast throws ClassCastException for
                // anything else, and that error propagates to the collector.
                collector.emit(
                    mapRoomMessagesToDomain(
                        value as List<Nothing>, repository.configStore, repository.settingsStore, false, repository.mappingOption()
                    )
                )
            }
        }
    }

    /** Extracts the second element in a pair */
    private object SecondSelector : Function1<Pair<*, *>, CharSequence?> {
        override fun invoke(pair: Pair<*, *>): CharSequence? {
            // The second element is cast to CharSequence. A null second yields null, and a
            // non-text value throws ClassCastException.
            return pair.second as CharSequence?
        }
    }

    /** Flow wrapper emitting the message list stored under a key of a HashMap */
    class KeyedMessageFlow(
        private val flow: Flow<Any?>,
        private val key: String
    ) : Flow<Any?> {
        override suspend fun collect(collector: FlowCollector<Any?>) {
            flow.collect(KeyedMessageCollector(collector, key))
        }

        class KeyedMessageCollector(
            private val collector: FlowCollector<Any?>,
            private val key: String
        ) : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                // Upstream must emit the HashMap held in messagesState. Any other type fails this
                // cast and ends collection with ClassCastException.
                val map = value as HashMap<String, List<Any?>>
                // An absent key emits an empty list rather than null, so downstream never needs a
                // null check.
                val eventMessages = map[key] ?: emptyList()
                collector.emit(eventMessages)
            }
        }
    }

    /** Flow wrapper mapping room messages to domain messages */
    class MappedMessageFlow(
        private val flow: Flow<Any?>,
        private val repository: MessagesRepository
    ) : Flow<Any?> {
        override suspend fun collect(collector: FlowCollector<Any?>) {
            flow.collect(MappedMessageCollector(collector, repository))
        }

        class MappedMessageCollector(
            private val collector: FlowCollector<Any?>,
            private val repository: MessagesRepository
        ) : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                // The false argument and mappingOption() are passed unchanged on every emission.
                // This matches the other mapping wrappers in this class.
                collector.emit(
                    mapRoomMessagesToDomain(
                        value as List<Nothing>,
                        repository.configStore,
                        repository.settingsStore,
                        false,
                        repository.mappingOption()
                    )
                )
            }
        }
    }

    /** Flow wrapper for Room-based messages */
    class RoomMessageFlow(
        private val flow: Flow<Any?>,
        private val repository: MessagesRepository
    ) : Flow<Any?> {
        override suspend fun collect(collector: FlowCollector<Any?>) {
            flow.collect(RoomMessageCollector(collector, repository))
        }

        class RoomMessageCollector(
            private val collector: FlowCollector<Any?>,
            private val repository: MessagesRepository
        ) : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                // This conversion is identical to MappedMessageFlow, so a change to the mapping
                // arguments must be made in every wrapper.
                collector.emit(
                    mapRoomMessagesToDomain(
                        value as List<Nothing>,
                        repository.configStore,
                        repository.settingsStore,
                        false,
                        repository.mappingOption()
                    )
                )
            }
        }
    }

}
