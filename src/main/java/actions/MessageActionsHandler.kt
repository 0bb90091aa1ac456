package actions

import operations.MessageOperation.MessageOperationData

/** Receives the action the visitor picked on a message (copy, reply, edit, delete). */
fun interface MessageActionsHandler {
    fun onAction(data: MessageOperationData)
}
