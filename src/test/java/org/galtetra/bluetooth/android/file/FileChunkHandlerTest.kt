/*
 * Checks that FileChunkHandler splits a file into chunks of at most the given size, each led by
 * the tag byte, that the chunks rebuild the file once the tags are dropped, and that init starts
 * reading over.
 */
package org.galtetra.bluetooth.android.file

import android.net.Uri

import java.io.File

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileChunkHandlerTest {

    @Test
    fun splitsFileIntoTaggedChunksAndStartsOverOnInit() {
        val bytes = ByteArray(45) { it.toByte() }
        val file = Uri.fromFile(File.createTempFile("chunks", null).apply { writeBytes(bytes) })
        val handler = FileChunkHandler()
        handler.init(file, 20, 7)

        val chunks = generateSequence { handler.getNextChunk() }.toList()
        // Each chunk spends one byte on the tag, so 45 bytes at size 20 carry 19, 19 and 7 payload
        // bytes.
        assertEquals(listOf(20, 20, 8), chunks.map { it.size })
        assertTrue(chunks.all { it[0] == 7.toByte() })
        assertArrayEquals(bytes, chunks.flatMap { it.drop(1) }.toByteArray())
        assertNull(handler.getNextChunk())

        handler.init(file, 20, 7)
        assertArrayEquals(chunks[0], handler.getNextChunk())
    }
}
