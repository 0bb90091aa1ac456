package actions

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import response.OperationResult

/**
 * Answers the host app's requests on a conversation: each request carries an acknowledgement key,
 * and its outcome is published here under that key for the host's callback to pick up.
 */
object ConversationActionHandler {
    private val acknowledgements = MutableSharedFlow<Pair<String, OperationResult>>(replay = 16)

    /** The (acknowledgement key, outcome) of every request answered. */
    val results: SharedFlow<Pair<String, OperationResult>> = acknowledgements.asSharedFlow()

    /** Tells the host that its request [acknowledgementKey] ended with [result]. */
    suspend fun acknowledge(acknowledgementKey: String, result: OperationResult) {
        acknowledgements.emit(acknowledgementKey to result)
    }
}
