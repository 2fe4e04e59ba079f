package app.veltaza.domain

/** Button events: one byte, named from [BUTTON_EVENTS]; an unknown value passes
 * through as its number. */
internal object Button : Spec {

    override fun bytes(data: ByteArray, i: Int): Int? = if (i < data.size) 1 else null

    override fun decode(data: ByteArray, i: Int, id: Int, ordinal: Int): BthomeObject {
        // Masking reads the byte as 0..255, so 0xfe gives 254 rather than -2.
        val e = data[i].toInt() and 0xff
        return BthomeObject(id, ordinal, "Button", BthomeKind.EVENT, BUTTON_EVENTS[e] ?: e.toString())
    }
}
