package usecases

/** Message syncs: which end of a chat's messages a sync fetches. */
class SyncMessagesUseCase {
    enum class SyncType { Top, Bottom, LoadMore, ScrollToMessage, Reconnection }
}
