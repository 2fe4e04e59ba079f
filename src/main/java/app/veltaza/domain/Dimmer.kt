package app.veltaza.domain

internal object Dimmer : Spec {
    /**
     * The payload is always two bytes, so null signals that fewer than two remain from offset.
     */
    override fun bytes(data: ByteArray, offset: Int): Int? =
        if (offset + 2 <= data.size) 2 else null

    override fun decode(data: ByteArray, offset: Int, id: Int, ordinal: Int): BthomeObject {
        val steps = (data[offset + 1].toInt() and 0xFF)
        val dir = (data[offset].toInt() and 0xFF)
        // The first byte picks the direction, e.g. bytes 02 05 give "rotate right 5 steps";
        // unknown direction codes show as their raw number.
        val summary = when (dir) {
            0 -> "None"
            1 -> "rotate left $steps steps"
            2 -> "rotate right $steps steps"
            else -> dir.toString()
        }
        return BthomeObject(id, ordinal, "Dimmer", BthomeKind.EVENT, summary)
    }
}
