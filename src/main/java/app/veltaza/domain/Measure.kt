/*
 * Describes a fixed-width numeric BTHome field that reads a raw integer and scales it into a
 * measurement.
 */
package app.veltaza.domain

internal class Measure(
    val name: String,
    val width: Int,
    val signed: Boolean,
    val num: Int,
    val den: Int,
    val decimals: Int,
    val unit: String
) : Spec {
    /**
     * A 2-byte field at offset 9 in 10 bytes yields null.
     */
    override fun bytes(data: ByteArray, offset: Int): Int? =
        if (offset + width <= data.size) width else null

    override fun decode(
        data: ByteArray,
        at: Int,
        id: Int,
        ordinal: Int
    ): BthomeObject? = BthomeObject(
        id, ordinal, name, BthomeKind.MEASUREMENT,
        formatScaled(readRaw(data, at, width, signed), num, den, decimals), unit
    )
}
