/*
 * Checks that FlowConsumerRegistry runs one collection per consumer on an executor and accepts a
 * consumer again after stopCollecting. Values pass through a blocking queue, so the test thread
 * can wait for each one with a timeout.
 */
package app.flow

import app.consumer.MessageConsumer
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class FlowConsumerRegistryTest {
    @Test
    fun oneCollectionPerConsumerUntilStopped() {
        val executor = Executors.newSingleThreadExecutor()
        val received = LinkedBlockingQueue<Any>()
        val consumer = MessageConsumer { received.add(it) }
        val registry = FlowConsumerRegistry()
        try {
            registry.startCollecting(executor, consumer, flowOf("a", "b"))
            // A second start for a consumer that is already registered is ignored, so "ignored"
            // never reaches the queue.
            registry.startCollecting(executor, consumer, flowOf("ignored"))
            assertEquals(listOf("a", "b"), listOf(received.poll(2, TimeUnit.SECONDS), received.poll(2, TimeUnit.SECONDS)))
            // Waits 200 ms to confirm that nothing beyond "a" and "b" arrives.
            assertNull(received.poll(200, TimeUnit.MILLISECONDS))
            registry.stopCollecting(consumer)
            registry.startCollecting(executor, consumer, flowOf("c"))
            assertEquals("c", received.poll(2, TimeUnit.SECONDS))
        } finally {
            // shutdownNow interrupts any collection still running, so the worker thread does not
            // outlive the test.
            executor.shutdownNow()
        }
    }
}
