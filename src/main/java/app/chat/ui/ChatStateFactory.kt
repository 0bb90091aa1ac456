/*
 * Creates a fresh ChatState instance each time the object is invoked.
 */
package app.chat.ui

internal object ChatStateFactory {
    operator fun invoke(): app.resources2.ChatState {
        return app.resources2.ChatState()
    }
}
