// Stand-in for the conversation kit's activity kinds (outside SDK), written from its callers.
package model

enum class ActivityData {
    TYPING_START,
    TYPING_STOP,
}
