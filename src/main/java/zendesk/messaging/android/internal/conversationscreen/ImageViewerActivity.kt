/*
 * Opens one image full size and reuses the conversation screen's view model for the credentials in
 * the intent, so its header follows that screen's state. onCreate finishes at once when the intent
 * gives no image uri or no view model. Otherwise it builds the renderer, passes it with the view
 * model to an ImageViewerController, and starts the controller's state observation and the view
 * model's Start action.
 */
package zendesk.messaging.android.internal.conversationscreen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.conversation.ConversationAction
import app.conversation.ConversationCredentials
import app.conversation.ImageViewerController
import app.conversation.data.UrlMessageDataSource
import app.conversation.getUri
import app.conversation.imageviewer.ImageViewerRenderer
import kotlinx.coroutines.launch

/**
 * Shows one image of a conversation full size, with a header in the conversation's theme.
 */
class ImageViewerActivity : AppCompatActivity() {
    /**
     * Assigned only when onCreate has both an image uri and a view model.
     */
    lateinit var renderer: ImageViewerRenderer
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.getUri()
        // A null conversation id makes the store return any view model it keeps for these
        // credentials, or create and keep a new one.
        val viewModel = ConversationCredentials.getCredentials(intent)?.let {
            ConversationScreenViewModelStore.getOrCreate(this, it, null)
        }
        if (uri == null || viewModel == null) {
            finish()
            return
        }
        renderer = ImageViewerRenderer(this, UrlMessageDataSource(lifecycleScope))
        setContentView(renderer)
        val controller = ImageViewerController(
            imageUri = uri,
            tintColor = null,
            onBackButtonClicked = { finish() },
            imageViewerRenderer = renderer,
            conversationScreenViewModel = viewModel,
        )
        lifecycleScope.launch { controller.observeScreenState() }
        lifecycleScope.launch { viewModel.H(ConversationAction.Start) }
    }
}
