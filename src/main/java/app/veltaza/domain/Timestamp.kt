/*
 * Decodes a timestamp object whose value, read unsigned, becomes epochSeconds.
 */
package app.veltaza.domain

// TIMESTAMP: 4-byte unsigned value.
internal object Timestamp : Spec {
    /**
     * Null when fewer than four bytes remain: with size 6 and offset 3, 3 + 4 = 7 > 6.
     */
    override fun bytes(data: ByteArray, offset: Int): Int? =
        if (offset + 4 <= data.size) 4 else null
    override fun decode(data: ByteArray, offset: Int, id: Int, ordinal: Int): BthomeObject =
        BthomeObject(id, ordinal, "Timestamp", BthomeKind.TIME,
            epochSeconds = readRaw(data, offset, 4, signed = false))
}
