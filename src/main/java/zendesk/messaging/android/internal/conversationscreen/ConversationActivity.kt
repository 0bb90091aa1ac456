package zendesk.messaging.android.internal.conversationscreen

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.conversation.ConversationAction
import app.conversation.ConversationCredentials
import app.conversation.ConversationTypingController
import app.conversation.ImageViewerIntentBuilder
import app.conversation.MessagesAdapter
import app.conversation.data.UrlMessageDataSource
import com.zoho.livechat.android.R
import kotlinx.coroutines.launch
import scopes.AppScopes
import tracking.VisibleScreenTracker
import zendesk.core.android.internal.app.ProcessLifecycleObserver

/**
 * The conversation screen: the messages of one conversation and a composer whose typing is sent to
 * the conversation. Extras: CREDENTIALS, and CONVERSATION_ID (the default conversation without it).
 */
class ConversationActivity : AppCompatActivity() {
    private var viewModel: ConversationScreenViewModel? = null
    private val adapter = MessagesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val credentials = ConversationCredentials.getCredentials(intent)
        val viewModel = credentials?.let {
            ConversationScreenViewModelStore.getOrCreate(this, it, intent.getStringExtra(CONVERSATION_ID))
        }
        if (viewModel == null) {
            finish()
            return
        }
        this.viewModel = viewModel
        setContentView(R.layout.kit_conversation_activity)
        val title = findViewById<TextView>(R.id.kit_conversation_title)
        val list = findViewById<RecyclerView>(R.id.kit_message_list)
        val composer = findViewById<EditText>(R.id.kit_composer)
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        list.adapter = adapter
        adapter.setMessageDataSource(UrlMessageDataSource(lifecycleScope))
        adapter.setOnImageClicked { uri ->
            startActivity(ImageViewerIntentBuilder(this, credentials).withUri(uri).build())
        }
        adapter.setOnLoadMoreClicked { lifecycleScope.launch { viewModel.H(ConversationAction.Retry) } }

        val typingController = ConversationTypingController(
            processLifecycleObserver = ProcessLifecycleObserver.getInstance(application),
            conversationScreenViewModel = viewModel,
            lifecycleScope = lifecycleScope,
            visibleScreenTracker = VisibleScreenTracker,
            sdkCoroutineScope = AppScopes.ioScope,
        )

        lifecycleScope.launch {
            viewModel.screenStates.collect { state ->
                title.text = state.title
                state.colorTheme?.let { theme ->
                    adapter.updateAccentColor(theme.parseColorOrNull(theme.actionColor))
                    adapter.updateContainerBackgroundColor(theme.parseColorOrNull(theme.messageColor))
                }
                adapter.submitList(state.messageLog)
                state.conversation?.let { conversation ->
                    if (composer.tag == null) {
                        // Typing is sent once the conversation is known, and stopped when the app leaves the foreground.
                        composer.tag = conversation.i()
                        typingController.startTypingObserver(conversation.i())
                    }
                }
            }
        }
        composer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val conversationId = composer.tag as? String ?: return
                if (s.isNullOrEmpty()) typingController.stopTypingIfActive(conversationId)
                else typingController.updateTyping(conversationId)
            }
        })
        lifecycleScope.launch { viewModel.H(ConversationAction.Start) }
    }

    override fun onResume() {
        super.onResume()
        VisibleScreenTracker.onScreenVisible(SCREEN)
    }

    override fun onPause() {
        super.onPause()
        VisibleScreenTracker.onScreenHidden(SCREEN)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) viewModel?.let { ConversationScreenViewModelStore.remove(it) }
    }

    private companion object {
        const val CONVERSATION_ID = "CONVERSATION_ID"
        const val SCREEN = "conversation"
    }
}
