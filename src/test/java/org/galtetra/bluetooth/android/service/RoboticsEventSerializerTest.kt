/*
 * Checks that RoboticsEventSerializer runs registered events one at a time in order, at least 100
 * ms apart, runs an event again while it returns false, and that clear drops events still queued.
 */
package org.galtetra.bluetooth.android.service

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import org.junit.Assert.*
import org.junit.Test

class RoboticsEventSerializerTest {

    private val serializer = RoboticsEventSerializer()
    private val runs = mutableListOf<Pair<String, Long>>()

    /**
     * Records each run's name and time; the list add returns true, so the event's result is just
     * result.
     */
    private fun run(name: String, result: Boolean = true) = runs.add(name to System.nanoTime()) && result

    @Test
    fun runsEventsInOrderAtLeast100msApartRetryingFailedOnesUntilCleared() {
        val done = Semaphore(0)
        var failOnce = true
        serializer.registerEvent { run("a") }
        // Returns false only on its first run, so b appears twice in the expected order.
        serializer.registerEvent { run("b", !failOnce).also { failOnce = false } }
        serializer.registerEvent { run("c").also { done.release() } }

        assertTrue(done.tryAcquire(5, TimeUnit.SECONDS))
        serializer.registerEvent { run("d") }
        serializer.registerEvent { run("e").also { done.release() } }
        assertTrue(done.tryAcquire(5, TimeUnit.SECONDS))
        assertEquals(listOf("a", "b", "b", "c", "d", "e"), runs.map { it.first })
        runs.zipWithNext { x, y -> assertTrue(y.second - x.second >= 100_000_000) }

        serializer.registerEvent { run("dropped") }
        serializer.clear()
        Thread.sleep(300)
        assertEquals(6, runs.size)
    }
}
