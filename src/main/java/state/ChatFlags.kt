package state

/** Flags of the chat screen's session: whether the visitor has an active chat, and which one. */
object ChatFlags {
    @JvmStatic
    @Volatile
    var isActive: Boolean = false

    @JvmStatic
    @Volatile
    var activeChatId: String? = null
}
