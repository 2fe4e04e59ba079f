package app.veltaza.domain

/**
 * Reads a classic Bluetooth Class of Device, the 24-bit field a BR/EDR radio reports in inquiry:
 * bits 2–7 are the minor class, 8–12 the major class and 13–23 the service classes. The names are
 * the Bluetooth SIG assigned numbers for the classes the detail screen meets most.
 */
object CodDecoder {
    /** The decoded field: the major class, the minor class ("" when unlisted) and the services. */
    data class Cod(val major: String, val minor: String, val services: List<String>)

    private val MAJOR = mapOf(
        0 to "Miscellaneous", 1 to "Computer", 2 to "Phone", 3 to "Network access point",
        4 to "Audio/Video", 5 to "Peripheral", 6 to "Imaging", 7 to "Wearable", 8 to "Toy",
        9 to "Health", 31 to "Uncategorized",
    )

    private val COMPUTER = listOf("", "Desktop", "Server", "Laptop", "Handheld PC/PDA", "Palm-size PC/PDA", "Wearable computer", "Tablet")
    private val PHONE = listOf("", "Cellular", "Cordless", "Smartphone", "Wired modem", "ISDN access")
    private val AUDIO_VIDEO = listOf(
        "", "Wearable headset", "Hands-free", "", "Microphone", "Loudspeaker", "Headphones",
        "Portable audio", "Car audio", "Set-top box", "HiFi audio", "VCR", "Video camera",
        "Camcorder", "Video monitor", "Video display and loudspeaker", "Video conferencing", "",
        "Gaming/toy",
    )
    private val WEARABLE = listOf("", "Wristwatch", "Pager", "Jacket", "Helmet", "Glasses")
    private val TOY = listOf("", "Robot", "Vehicle", "Doll", "Controller", "Game")
    private val HEALTH = listOf(
        "", "Blood pressure monitor", "Thermometer", "Weighing scale", "Glucose meter",
        "Pulse oximeter", "Heart/pulse rate monitor", "Health data display",
    )
    private val PERIPHERAL_KIND = listOf("", "Keyboard", "Pointing device", "Keyboard and pointing device")
    private val PERIPHERAL_TYPE = listOf("", "Joystick", "Gamepad", "Remote control", "Sensing device", "Digitizer tablet", "Card reader")

    /** Service-class bits, from bit 13 up. */
    private val SERVICES = listOf(
        13 to "Limited discoverable", 14 to "LE Audio", 16 to "Positioning", 17 to "Networking",
        18 to "Rendering", 19 to "Capturing", 20 to "Object transfer", 21 to "Audio",
        22 to "Telephony", 23 to "Information",
    )

    /** The decoded class, or null when there is none: no field, or a zero field. */
    fun decodeOrNull(cod: Int?): Cod? {
        if (cod == null || cod and 0xFFFFFF == 0) return null
        val majorCode = (cod shr 8) and 0x1F
        val minorCode = (cod shr 2) and 0x3F
        val major = MAJOR[majorCode] ?: "Reserved ($majorCode)"
        val services = SERVICES.filter { (bit, _) -> cod and (1 shl bit) != 0 }.map { it.second }
        return Cod(major, minor(majorCode, minorCode), services)
    }

    private fun minor(major: Int, minor: Int): String = when (major) {
        1 -> COMPUTER.getOrElse(minor) { "" }
        2 -> PHONE.getOrElse(minor) { "" }
        4 -> AUDIO_VIDEO.getOrElse(minor) { "" }
        // A peripheral splits its minor class: the top two bits say keyboard or pointer, the low
        // four the device type, e.g. minor 0x12 is "Keyboard, Gamepad".
        5 -> listOf(PERIPHERAL_KIND[minor shr 4], PERIPHERAL_TYPE.getOrElse(minor and 0x0F) { "" })
            .filter { it.isNotEmpty() }.joinToString(", ")
        // Imaging sets one bit per kind, so a printer-scanner names both.
        6 -> listOf(4 to "Display", 5 to "Camera", 6 to "Scanner", 7 to "Printer")
            .filter { (bit, _) -> (minor shl 2) and (1 shl bit) != 0 }.joinToString(", ") { it.second }
        7 -> WEARABLE.getOrElse(minor) { "" }
        8 -> TOY.getOrElse(minor) { "" }
        9 -> HEALTH.getOrElse(minor) { "" }
        else -> ""
    }
}
