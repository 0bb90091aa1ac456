package conversation.list

/** The kinds of rows of the conversations list; the ordinal is the adapter's view type. */
internal enum class ConversationViewType { CONVERSATION, LOAD_MORE }
