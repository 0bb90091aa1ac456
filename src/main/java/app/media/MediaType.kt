package app.media

/** The medium of a conversation; the value is its name in server requests. */
enum class MediaType(val value: String) {
    Chat("chat"),
    Audio("audio")
}
