/*
 * Keeps the image viewer rendering in step with the conversation screen. Every state from the view
 * model's screenStates triggers a render that keeps the fixed image URI, tint and back action, and
 * takes the header color from the theme's primary color. The collect suspends for as long as the
 * flow emits.
 */
package app.conversation

import app.conversation.imageviewer.ImageViewerRenderer
import zendesk.messaging.android.internal.conversationscreen.ConversationScreenViewModel

class ImageViewerController(
    private val imageUri: String,
    private val tintColor: Int?,
    private val onBackButtonClicked: () -> Unit,
    private val imageViewerRenderer: ImageViewerRenderer,
    private val conversationScreenViewModel: ConversationScreenViewModel,
) {

    suspend fun observeScreenState() {
        conversationScreenViewModel.screenStates.collect { screenState ->
            imageViewerRenderer.render { currentRendering ->
                currentRendering.toBuilder()
                    .updateState {
                        it.copy(
                            imageUri = imageUri,
                            tintColor = tintColor,
                            cardHeaderBackgroundColor = screenState.colorTheme?.run { parseColorOrNull(primaryColor) },
                        )
                    }
                    .onBackButtonClicked { onBackButtonClicked() }
                    .build()
            }
        }
    }
}
