package app.listener

import response.OperationResult

/**
 * Receives the outcome of an operation that the host app started.
 */
fun interface ResultListener {
    fun onResult(result: OperationResult)
}
