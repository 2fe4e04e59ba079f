package app.veltaza.ui

/** A BLE advertisement as a phone receives it: flags, the complete local [name], and a manufacturer record ([mfgHex], company id first, little-endian). */
fun advertisement(name: String, mfgHex: String = ""): ByteArray {
    val hex = "020106" + "%02X09".format(name.length + 1) + name.toByteArray().joinToString("") { "%02X".format(it) } +
        (if (mfgHex.isEmpty()) "" else "%02XFF".format(mfgHex.length / 2 + 1) + mfgHex)
    return hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
