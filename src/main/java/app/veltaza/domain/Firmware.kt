/*
 * Decodes a fixed-width firmware version as dotted decimals; bytes returns null when fewer than
 * width bytes remain.
 */
package app.veltaza.domain

/** Firmware version, rendered as dotted octets. */
class Firmware(val width: Int) : Spec {
    override fun bytes(data: ByteArray, offset: Int) = if (offset + width <= data.size) width else null

    /**
     * Bytes are read last to first, unsigned: 01 02 03 gives 3.2.1.
     */
    override fun decode(data: ByteArray, offset: Int, objectId: Int, ordinal: Int) =
        BthomeObject(
            objectId,
            ordinal,
            "Firmware",
            BthomeKind.DEVICE,
            (0 until width).reversed().joinToString(".") { (data[offset + it].toInt() and 0xFF).toString() },
        )
}
