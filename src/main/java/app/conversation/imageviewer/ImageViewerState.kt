package app.conversation.imageviewer

/** What the image viewer shows: the image, the tint of its controls and its header's colour. */
data class ImageViewerState(
    val imageUri: String = "",
    val tintColor: Int? = null,
    val cardHeaderBackgroundColor: Int? = null,
)
