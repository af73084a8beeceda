package org.galtetra.bluetooth.android.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Helper class for serializing a list of events to be executed after a given interval.
 */
class RoboticsEventSerializer {

    private val events = mutableListOf<() -> Boolean >()

    private var running = false

    private val job = Job()

    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Registers an event to be executed after at least 100ms
     * elapse from the end of the previous event's execution.
     *
     * @param f The function to execute.
     */
    fun registerEvent(f: () -> Boolean) {
        // The lock is the class object, so all instances share it.
        synchronized(RoboticsEventSerializer::class.java) {
            events.add(f)
            if (!running) { // No worker is processing the list and thread must be restarted
                running = true
                startSerializationThread()
            }
        }
    }

    /**
     * Removes all previously registered events.
     *
     * Any already started event processing will still proceed.
     */
    fun clear() {
        synchronized(RoboticsEventSerializer::class.java) {
            events.clear()
        }
    }

    private fun startSerializationThread() {
        ioScope.launch {
            // Even the first event waits 100ms before running.
            delay(DEFAULT_DELAY)
            while (true) {
                synchronized(RoboticsEventSerializer::class.java) {
                    // Checked under the lock that registerEvent() and clear() hold too.
                    running = events.isNotEmpty()
                    if (!running) return@launch
                    // An event returning false stays at the head and is retried after the next
                    // delay.
                    val processed = events.first().invoke()
                    if (processed) {
                        events.removeAt(0)
                    }
                }
                // The delay follows every attempt, which keeps runs at least 100ms apart.
                delay(DEFAULT_DELAY)
            }
        }
    }

    companion object {
        private const val DEFAULT_DELAY = 100L
    }
}
