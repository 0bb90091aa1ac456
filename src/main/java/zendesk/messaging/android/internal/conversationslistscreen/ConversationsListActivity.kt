/*
 * Shows the user's conversations through a ConversationsListScreenViewModel built in onCreate from
 * the intent's credentials, and finishes at once when they don't deserialize. Each state the view
 * model emits is merged into a screen rendering whose callbacks either call the view model or open
 * the conversation screen. The header and create controls are set directly, and the list goes
 * through render into a list rendering and the adapter. The scroll listener drives paging.
 */
package zendesk.messaging.android.internal.conversationslistscreen

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.conversation.ConversationIntentBuilder
import app.conversationlist.ConversationState
import app.conversationlist.ConversationsListScreenRendering
import app.conversationlist.credentials
import app.di.MessagingModule
import app.messaging.data.MessagingStorageSerializer
import app.result2.Credentials
import com.zoho.livechat.android.R
import conversation.list.ConversationsListAdapter
import conversation.list.ConversationsListRendering
import conversations.cache.ConversationCache
import conversations.cache.ConversationsListPersistence
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.ConversationEntry

/**
 * The user's conversations, loaded a page at a time as the list is scrolled to its end; a tap opens
 * the conversation. Where the settings allow more conversations, a button creates one and opens it;
 * a refusal shows its error until tapped. Extra: CREDENTIALS.
 */
class ConversationsListActivity : AppCompatActivity() {
    private val adapter = ConversationsListAdapter()
    /**
     * Replaced on every render, and the scroll listener reads this field each time, so it calls
     * the newest onLastItemScrolled.
     */
    private var listRendering = ConversationsListRendering()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val credentials = Credentials.deserialize(intent.credentials)
        if (credentials == null) {
            finish()
            return
        }
        // Each onCreate builds a new module, storage and view model, so a recreated activity
        // starts from a fresh IDLE state.
        val module = MessagingModule()
        val storage = module.provideStorage(applicationContext, module.provideStorageType(MessagingStorageSerializer()))
        val viewModel = ConversationsListScreenViewModel(
            context = applicationContext,
            conversationKit = module.provideConversationKit(credentials),
            conversationCache = ConversationCache(),
            listStorage = ConversationsListPersistence(Dispatchers.IO, storage),
            messagingModule = module,
        )
        setContentView(R.layout.kit_conversations_list_activity)
        val title = findViewById<TextView>(R.id.kit_conversations_title)
        val description = findViewById<TextView>(R.id.kit_conversations_description)
        val list = findViewById<RecyclerView>(R.id.kit_conversations_list)
        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // With an empty list, itemCount - 1 is -1, the same as RecyclerView.NO_POSITION,
                // so the itemCount check stops an empty list from paging. This fires on every
                // scroll step while the last row shows, and loadMore drops the repeats.
                if (adapter.itemCount > 0 && layoutManager.findLastVisibleItemPosition() == adapter.itemCount - 1) {
                    listRendering.onLastItemScrolled()
                }
            }
        })

        // Holds only the callbacks; each emission below fills in the state. A tapped row opens
        // that conversation by its id.
        val screenRendering = ConversationsListScreenRendering().toBuilder()
            .setOnBackButtonClicked { finish() }
            .setOnListItemClicked { startActivity(ConversationIntentBuilder(this, credentials, it.id).intent) }
            .setOnRetryClicked { lifecycleScope.launch { viewModel.retry() } }
            .setOnStartPaging { lifecycleScope.launch { viewModel.loadMore() } }
            .setOnCreateConversationClicked {
                lifecycleScope.launch {
                    // A refused creation returns null, so nothing opens and the error view shows
                    // instead.
                    viewModel.createConversation()?.let { startActivity(ConversationIntentBuilder(this@ConversationsListActivity, credentials, it).intent) }
                }
            }
            .setOnDismissCreateConversationError { viewModel.dismissCreateConversationError() }
            .build()
        val create = findViewById<View>(R.id.kit_create_conversation)
        val createError = findViewById<View>(R.id.kit_create_conversation_error)

        lifecycleScope.launch {
            // A StateFlow gives its current value to a new collector first, so the views are set
            // before start changes anything.
            viewModel.screenStates.collect { state ->
                val rendering = screenRendering.toBuilder().updateState { state }.build()
                title.text = rendering.state.title
                description.text = rendering.state.description
                // Visibility is recomputed from each state. The click listeners are set again so
                // that they use this emission's rendering.
                create.visibility = if (state.canUserCreateMoreConversations) View.VISIBLE else View.GONE
                create.setOnClickListener { rendering.onCreateConversationClicked() }
                // Shown only while creation is FAILED. Tapping it sets the state back to IDLE, and
                // the next emission hides it.
                createError.visibility = if (state.createConversationState == ConversationState.FAILED) View.VISIBLE else View.GONE
                createError.setOnClickListener { rendering.onDismissCreateConversationError() }
                render(rendering)
            }
        }
        // Launched after the collector. start does nothing unless the list state is still IDLE.
        lifecycleScope.launch { viewModel.start() }
    }

    private fun render(rendering: ConversationsListScreenRendering) {
        val state = rendering.state
        // Any status other than NONE appends one LoadMore row carrying that status. For example,
        // three conversations while a page loads give four rows.
        val entries = if (state.loadMoreStatus == ConversationEntry.LoadMoreStatus.NONE) {
            state.conversations
        } else {
            state.conversations + ConversationEntry.LoadMore(text = getString(R.string.kit_load_more_failed), status = state.loadMoreStatus)
        }
        // onStartPaging becomes onLastItemScrolled, and that is how the scroll listener reaches
        // viewModel.loadMore.
        listRendering = listRendering.toBuilder()
            .withListItemClickListener(rendering.onListItemClicked)
            .withRetryItemClickListener { rendering.onRetryClicked() }
            .withOnLastItemScrolled(rendering.onStartPaging)
            .updateState { it.copy(conversations = entries, loadMoreStatus = state.loadMoreStatus) }
            .build()
        adapter.setListItemClickListener(listRendering.listItemClickListener)
        adapter.setRetryClickListener(listRendering.retryItemClickListener)
        adapter.submitList(listRendering.conversationsListState.conversations)
    }
}
