/*
 * Decodes a one-byte light-level object into a BthomeObject measurement showing Dark, Twilight or
 * Bright, or the raw number for other values.
 */
package app.veltaza.domain

internal object LightLevel : Spec {
    /**
     * Claims one byte at p, or null when p is past the end.
     */
    override fun bytes(data: ByteArray, p: Int): Int? = if (p < data.size) 1 else null
    override fun decode(data: ByteArray, p: Int, id: Int, ordinal: Int): BthomeObject {
        val v = data[p].toInt() and 0xFF
        val s = when (v) {
            0 -> "Dark"
            1 -> "Twilight"
            2 -> "Bright"
            else -> v.toString()
        }
        return BthomeObject(id, ordinal, "Light level", BthomeKind.MEASUREMENT, s)
    }
}
