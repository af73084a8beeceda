package org.galtetra.bluetooth.android.file

import android.net.Uri

import java.io.FileInputStream

/**
 * An helper class for reading in a file and splitting it in the data to be sent
 * in each Bluetooth message.
 */
class FileChunkHandler {

    private val chunks = mutableListOf<ByteArray>()

    var currentIndex: Int = 0

    /**
     * Reads in a file.
     *
     * @param file The file to be sent.
     * @param chunkLength The amount of bytes to be sent in each Bluetooth message.
     * @param firstByte The byte to be sent as first byte of all the chunks.
     */
    fun init(file: Uri, chunkLength: Int, firstByte: Byte) {
        // Resetting both lets init be called again to start a new file from its first chunk.
        chunks.clear()
        currentIndex = 0
        FileInputStream(file.path).use { fileInputStream ->
            // Each chunk is firstByte plus up to chunkLength - 1 file bytes. For example, chunkLength
            // 20 and a 45-byte file give chunks of 20, 20 and 8 bytes.
            val buf = ByteArray(chunkLength - 1) // One byte used for tag
            var readBytes: Int
            do {
                readBytes = fileInputStream.read(buf)
                if (readBytes > 0) {
                    // Sized to the bytes actually read, so the last chunk may be shorter.
                    val chunk = ByteArray(readBytes + 1)
                    chunk[0] = firstByte
                    buf.copyInto(chunk, 1 ,0 , readBytes)
                    chunks.add(chunk)
                }
            } while (readBytes != -1)
        }
    }

    /**
     * Gets the next chunk to be sent.
     *
     * @return returns null in case the whole file is already consumed.
     */
    fun getNextChunk(): ByteArray? {
        val result = chunks.getOrNull(currentIndex)
        // The index keeps growing past the end, so later calls keep returning null.
        currentIndex++
        return result
    }
}
