package listeners

import java.io.File

/**
 * What the chat screen does for the cards of its list: a card's taps, and opening a file the
 * visitor downloaded from a message.
 */
interface CardActionListener : app.chat.listeners.CardActionListener {
    fun openFile(file: File)
}
