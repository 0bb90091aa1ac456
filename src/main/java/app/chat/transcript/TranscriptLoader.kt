package app.chat.transcript

/**
 * The chat screen ends a waiting chat whose waiting time ran out with the same request that ends
 * a chat: TranscriptLoader(visitorId, true).start() is tasks.EndChatTask with its flag set.
 */
typealias TranscriptLoader = tasks.EndChatTask
