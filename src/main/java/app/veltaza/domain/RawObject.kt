package app.veltaza.domain

// Raw bytes — variable length. Payload: one length byte followed by that many raw bytes.
// The interpretation is device-specific, so we surface the bytes as hex.
internal object RawObject : Spec {
    override fun bytes(data: ByteArray, i: Int) = variableBytes(data, i)

    override fun decode(data: ByteArray, i: Int, objectId: Int, objectIndex: Int): BthomeObject {
        // Clamped to the bytes left after the length byte, so a short buffer yields fewer bytes.
        // Example: size 6, i 1, length byte 10 gives 4.
        val length = (data[i].toInt() and 0xff).coerceAtMost(data.size - i - 1)
        val payload = data.copyOfRange(i + 1, i + 1 + length)
        return BthomeObject(
            id = objectId, ordinal = objectIndex,
            name = "Raw", kind = BthomeKind.RAW, rawHex = payload.toHexString().uppercase(),
            byteCount = length,
        )
    }
}
