package app.conversationlist

/** Where a request of the list screen stands. */
internal enum class ConversationState { IDLE, LOADING, SUCCESS, FAILED }
