package app.veltaza.domain

/**
 * How to read one BTHome object: its byte length at an offset, and its decoded value.
 */
interface Spec {
    /**
     * Both read the object that starts at offset o within d.
     */
    fun bytes(d: ByteArray, o: Int): Int?
    fun decode(d: ByteArray, o: Int, id: Int, ordinal: Int): BthomeObject?
}
