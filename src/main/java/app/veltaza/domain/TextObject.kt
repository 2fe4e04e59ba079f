/*
 * Decodes a text object: a length byte n, then n bytes of UTF-8.
 */
package app.veltaza.domain

// TEXT: a 1-byte length, then UTF-8 text; line breaks become spaces.
internal object TextObject : Spec {
    override fun bytes(data: ByteArray, offset: Int): Int? = variableBytes(data, offset)
    override fun decode(data: ByteArray, offset: Int, id: Int, ordinal: Int): BthomeObject {
        val n = data[offset].toInt() and 0xFF
        // For bytes 03 'a' '\n' 'b', text is "a b" and byteCount is 3, not counting the length
        // byte.
        val text = String(data.copyOfRange(offset + 1, offset + 1 + n), Charsets.UTF_8)
            .replace('\n', ' ')
            .replace('\r', ' ')
        return BthomeObject(id, ordinal, "Text", BthomeKind.TEXT, text = text, byteCount = n)
    }
}
