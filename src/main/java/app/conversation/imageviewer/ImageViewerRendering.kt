package app.conversation.imageviewer

/**
 * The image viewer's state and its back action; changed through toBuilder.
 */
class ImageViewerRendering(
    val state: ImageViewerState = ImageViewerState(),
    val onBackButtonClicked: () -> Unit = {},
) {
    fun toBuilder() = Builder(state, onBackButtonClicked)

    class Builder(private var state: ImageViewerState, private var onBack: () -> Unit) {
        fun updateState(stateUpdate: (ImageViewerState) -> ImageViewerState): Builder {
            state = stateUpdate(state)
            return this
        }

        fun onBackButtonClicked(onBack: () -> Unit): Builder {
            this.onBack = onBack
            return this
        }

        fun build() = ImageViewerRendering(state, onBack)
    }
}
