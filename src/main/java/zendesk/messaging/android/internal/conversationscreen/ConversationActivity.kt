/*
 * Wires the conversation screen's views to a ConversationScreenViewModel and renders each state it
 * emits. onCreate takes the view model from ConversationScreenViewModelStore, or finishes at once
 * when the credentials give none. Every list callback and button turns into a ConversationAction
 * that request launches on lifecycleScope. The collector of screenStates sets the title, colors,
 * attach button and list. The first time a conversation appears, it restores the saved composer
 * text and stores the conversation's id in the composer's tag, and the text watcher reports typing
 * only once that tag is set. onResume and onPause mark the screen in VisibleScreenTracker, onPause
 * also saves the composer text, and onDestroy removes the view model from the store only when the
 * activity is finishing.
 */
package zendesk.messaging.android.internal.conversationscreen

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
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
import app.conversation.messages.ChatItem
import com.zoho.livechat.android.R
import dateutils.toEpochMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.MessageStatus
import scopes.AppScopes
import tracking.VisibleScreenTracker
import zendesk.conversationkit.android.model.MessageAction
import zendesk.core.android.internal.app.ProcessLifecycleObserver

/**
 * The conversation screen: the messages of one conversation and a composer whose typing is sent to
 * the conversation; the composer's text is sent, and kept while the screen is closed. Quick replies,
 * a tapped failed message, a form's submit, older messages at the top, files from the system picker
 * (where the settings enable attachments) go to the view model; an agent's messages and typing show
 * while the screen is open. Extras: CREDENTIALS, and CONVERSATION_ID (the default conversation without it).
 */
class ConversationActivity : AppCompatActivity() {
    /**
     * Stays null when onCreate finished early, so request, loadMore and onPause then return
     * without doing anything.
     */
    private var viewModel: ConversationScreenViewModel? = null
    private val adapter = MessagesAdapter()
    private var composer: EditText? = null
    /**
     * Read from the latest state on every use; it is null until the view model shows a
     * conversation, so sends and uploads before then are dropped.
     */
    private val conversationId get() = viewModel?.screenStates?.value?.conversation?.i()
    /**
     * Registered as a property so that registration happens before the activity starts, as the
     * result API requires; each pick arrives as a list of content URIs.
     */
    private val pickFiles = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris -> upload(uris) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val credentials = ConversationCredentials.getCredentials(intent)
        val viewModel = credentials?.let {
            ConversationScreenViewModelStore.getOrCreate(this, it, intent.getStringExtra(CONVERSATION_ID))
        }
        // Without credentials or a view model the screen closes before any layout is set, so none
        // of the setup below runs.
        if (viewModel == null) {
            finish()
            return
        }
        this.viewModel = viewModel
        setContentView(R.layout.kit_conversation_activity)
        val title = findViewById<TextView>(R.id.kit_conversation_title)
        val list = findViewById<RecyclerView>(R.id.kit_message_list)
        val composer = findViewById<EditText>(R.id.kit_composer)
        // stackFromEnd keeps the list anchored at the bottom, so a short conversation sits next to
        // the composer.
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        list.adapter = adapter
        adapter.setMessageDataSource(UrlMessageDataSource(lifecycleScope))
        adapter.setOnImageClicked { uri ->
            startActivity(ImageViewerIntentBuilder(this, credentials).withUri(uri).build())
        }
        // With no conversation yet, the list's load-more row retries the whole load (the view
        // model puts a failed row there after a failed first load); otherwise it fetches older
        // messages.
        adapter.setOnLoadMoreClicked { if (conversationId == null) lifecycleScope.launch { viewModel.H(ConversationAction.Retry) } else loadMore() }
        adapter.setOnQuickReplyClicked { action ->
            val reply = action as MessageAction.Reply
            conversationId?.let { request(ConversationAction.SendTextMessage(reply.text, reply.payload, conversationId = it)) }
        }
        adapter.setOnMessageClicked { message ->
            val failed = viewModel.screenStates.value.messageLog.filterIsInstance<ChatItem.MessageContainer>()
                .firstOrNull { it.message.id == message.id && it.message.status == MessageStatus.FAILED }
            failed?.let { conversationId?.let { id -> request(ConversationAction.ResendFailedMessage(failed, id)) } }
        }
        adapter.setOnFormFieldUpdated { field, value -> viewModel.updateFormField(field, value) }
        adapter.setOnFormActionClicked { formId, values ->
            val form = viewModel.screenStates.value.messageLog.filterIsInstance<ChatItem.MessageContainer>().firstOrNull { it.message.id == formId }
            form?.let { conversationId?.let { id -> request(ConversationAction.SendFormResponse(values.toList(), form, id)) } }
        }
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is false at the top of the list, so every scroll event
                // there asks for older messages; the view model's guards drop repeats while a page
                // is loading or when no older page exists.
                if (!recyclerView.canScrollVertically(-1)) loadMore()
            }
        })
        this.composer = composer
        findViewById<View>(R.id.kit_send).setOnClickListener {
            val text = composer.text.toString()
            val id = conversationId
            if (text.isNotBlank() && id != null) {
                // The composer is cleared before sending, and that empty text makes the watcher
                // stop the typing indicator. Blank text, or a send before the conversation is
                // known, leaves the text in place.
                composer.setText("")
                request(ConversationAction.SendTextMessage(text, conversationId = id))
            }
        }
        val attach = findViewById<View>(R.id.kit_attach)
        attach.setOnClickListener { pickFiles.launch("*/*") }

        val typingController = ConversationTypingController(
            processLifecycleObserver = ProcessLifecycleObserver.getInstance(application),
            conversationScreenViewModel = viewModel,
            lifecycleScope = lifecycleScope,
            visibleScreenTracker = VisibleScreenTracker,
            sdkCoroutineScope = AppScopes.ioScope,
        )

        lifecycleScope.launch {
            // Runs until the screen is destroyed, and each emission redraws everything below from
            // the full state.
            viewModel.screenStates.collect { state ->
                title.text = state.title
                // A state without a theme leaves the colors from the previous state in place.
                state.colorTheme?.let { theme ->
                    adapter.updateAccentColor(theme.parseColorOrNull(theme.actionColor))
                    adapter.updateContainerBackgroundColor(theme.parseColorOrNull(theme.messageColor))
                }
                attach.visibility = if (state.isAttachmentsEnabled) View.VISIBLE else View.GONE
                adapter.updateMapOfDisplayedForms(state.mapOfDisplayedForms)
                adapter.submitList(state.messageLog)
                state.conversation?.let { conversation ->
                    if (composer.tag == null) {
                        composer.setText(state.composerText)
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
                // Before the conversation is known the tag is null and edits send no typing.
                val conversationId = composer.tag as? String ?: return
                if (s.isNullOrEmpty()) typingController.stopTypingIfActive(conversationId)
                else typingController.updateTyping(conversationId)
            }
        })
        // Start loads only when the state holds no conversation yet.
        lifecycleScope.launch { viewModel.H(ConversationAction.Start) }
        // launchWhenStarted suspends the realtime collection while the screen is below STARTED,
        // and it ends with the screen.
        lifecycleScope.launchWhenStarted { viewModel.observeRealtime() }
    }

    private fun request(action: ConversationAction) {
        val viewModel = viewModel ?: return
        // Each action runs in its own coroutine on the screen's scope, so the action is cancelled
        // if the screen is destroyed first.
        lifecycleScope.launch { viewModel.H(action) }
    }

    /** Older messages than the oldest shown. */
    private fun loadMore() {
        val conversation = viewModel?.screenStates?.value?.conversation ?: return
        // The oldest message's time becomes the cutoff. For example, messages at 1000 and 2000
        // epoch millis ask for those before 1000.0, and a conversation without messages asks for
        // nothing.
        val oldest = conversation.k().minOfOrNull { it.o().toEpochMillis() } ?: return
        request(ConversationAction.LoadMoreMessages(conversation.i(), oldest.toDouble()))
    }

    /** The picked files, each as its name and bytes. */
    private fun upload(uris: List<Uri>) {
        // Files picked before a conversation is known are dropped.
        val id = conversationId ?: return
        lifecycleScope.launch {
            val files = withContext(Dispatchers.IO) {
                // Files are read on the IO dispatcher. A URI whose stream cannot be opened is
                // skipped, one without a last path segment is named "file", and each file is read
                // whole into memory.
                uris.mapNotNull { uri -> contentResolver.openInputStream(uri)?.use { (uri.lastPathSegment ?: "file") to it.readBytes() } }
            }
            // An empty pick, such as a cancelled picker, sends nothing.
            if (files.isNotEmpty()) viewModel?.H(ConversationAction.UploadFiles(files, id))
        }
    }

    override fun onResume() {
        super.onResume()
        VisibleScreenTracker.onScreenVisible(SCREEN)
    }

    override fun onPause() {
        super.onPause()
        // The tracker clears the screen only when it is still this one, so a later screen's
        // onResume is not undone.
        VisibleScreenTracker.onScreenHidden(SCREEN)
        val viewModel = viewModel ?: return
        // Empty text is saved as well, so clearing the composer also replaces the saved text.
        val text = composer?.text?.toString() ?: return
        // Kept outside the screen's scope, which ends when the screen closes.
        conversationId?.let { AppScopes.ioScope.launch { viewModel.H(ConversationAction.PersistComposerText(it, text)) } }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change does not remove the view model; only a finishing screen drops it
        // from the store.
        if (isFinishing) viewModel?.let { ConversationScreenViewModelStore.remove(it) }
    }

    private companion object {
        const val CONVERSATION_ID = "CONVERSATION_ID"
        const val SCREEN = "conversation"
    }
}
