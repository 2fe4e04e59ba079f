/*
 * Claims two bytes for a BTHome device-type object and renders their raw value as text.
 */
package app.veltaza.domain

/** BTHome device type: a 2-byte raw value. */
internal object DeviceType : Spec {
    /**
     * Returns null when fewer than two bytes remain, e.g. offset 5 in a 6-byte array.
     */
    override fun bytes(
        data: ByteArray,
        offset: Int,
    ): Int? = if (offset + 2 <= data.size) 2 else null

    override fun decode(
        data: ByteArray,
        offset: Int,
        id: Int,
        ordinal: Int,
    ): BthomeObject =
        BthomeObject(id, ordinal, "Device type", BthomeKind.DEVICE, readRaw(data, offset, 2, false).toString())
}
