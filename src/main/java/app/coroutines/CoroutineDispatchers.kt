package app.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the messaging parts run on, given in one place so they can be swapped together.
 */
class CoroutineDispatchers(
    val io: CoroutineDispatcher = Dispatchers.IO,
)
