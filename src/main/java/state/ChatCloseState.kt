package state

/** Set while the chat screen is closing, so a second close request finishes it instead. */
object ChatCloseState {
    @JvmStatic
    @Volatile
    var isClosing: Boolean = false
}
