package app.veltaza.domain

/**
 * The BTHome packet-id object: it takes one byte and decodes to nothing.
 */
internal object PacketId : Spec {
    /**
     * One byte is consumed while the index is within data; past the end it gives null.
     */
    override fun bytes(data: ByteArray, index: Int): Int? = if (index < data.size) 1 else null

    override fun decode(data: ByteArray, index: Int, id: Int, ordinal: Int): BthomeObject? = null
}
