/*
 * Keeps one collecting coroutine per consumer so that each can be started once and cancelled
 * later, with a lock guarding the map across threads.
 */
package app.flow

import app.consumer.MessageConsumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class FlowConsumerRegistry {
    private val lock = ReentrantLock()
    private val jobsByConsumer = mutableMapOf<MessageConsumer, Job>()

    fun startCollecting(
        executor: Executor,
        consumer: MessageConsumer,
        flow: Flow<Any>
    ) {
        lock.withLock {
            // A second start for a consumer that is already collecting is ignored, even if it
            // brings a different flow or executor.
            if (jobsByConsumer[consumer] == null) {
                // Values reach the consumer on the executor's threads, through a dispatcher that
                // wraps it.
                val scope = CoroutineScope(executor.asCoroutineDispatcher())
                jobsByConsumer[consumer] = scope.launch {
                    flow.collect { value ->
                        consumer.accept(value)
                    }
                }
            }
        }
    }

    fun stopCollecting(consumer: MessageConsumer) {
        lock.withLock {
            // Cancels the job and drops the entry, so a later startCollecting launches afresh; an
            // unknown consumer is a no-op.
            jobsByConsumer[consumer]?.cancel()
            jobsByConsumer.remove(consumer)
        }
    }
}
