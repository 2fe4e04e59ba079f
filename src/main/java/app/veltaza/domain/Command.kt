/*
 * Measures a command object at an offset in a byte buffer and decodes it to a COMMAND object
 * without reading its payload.
 */
package app.veltaza.domain

/** Control commands. */
internal object Command : Spec {
    override fun bytes(data: ByteArray, offset: Int): Int? {
        val n = data.size
        if (offset >= n) return null
        val dataLen = data[offset].toInt() and 0x1F // low five bits
        // The length is two bytes plus the header's low five bits, so a header of 0x23 gives 2 + 3
        // = 5.
        val total = 2 + dataLen
        // A command that would run past the buffer's end yields null.
        return if (offset + total <= data.size) total else null
    }
    override fun decode(data: ByteArray, offset: Int, id: Int, ordinal: Int) =
        BthomeObject(id, ordinal, "Command", BthomeKind.COMMAND)
}
