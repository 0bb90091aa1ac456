package app.media

/** Whether a call carries voice only or video too. */
enum class CallMode(val value: String) {
    Audio("audio"),
    Video("video")
}
