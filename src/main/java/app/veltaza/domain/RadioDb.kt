package app.veltaza.domain

import java.util.Locale

/**
 * Names for the public identifiers a radio carries: Bluetooth SIG company ids, GAP Appearance
 * codes and 16-bit service UUIDs, and IEEE OUIs. Small tables of the identifiers the app meets
 * most; anything else is null, and callers show the raw number.
 */
object RadioDb {
    private val COMPANIES = mapOf(
        0x0001 to "Nokia Mobile Phones",
        0x0002 to "Intel Corp.",
        0x0006 to "Microsoft",
        0x000F to "Broadcom Corporation",
        0x001D to "Qualcomm",
        0x004C to "Apple, Inc.",
        0x0059 to "Nordic Semiconductor ASA",
        0x0075 to "Samsung Electronics Co. Ltd.",
        0x0087 to "Garmin International, Inc.",
        0x00E0 to "Google",
        0x0171 to "Amazon.com Services, Inc.",
        0x02E5 to "Espressif Systems (Shanghai) Co., Ltd.",
        0x038F to "Xiaomi Inc.",
        0x0499 to "Ruuvi Innovations Ltd.",
    )

    /** Appearance categories (the top ten bits) and a few well-known subcategories. */
    private val APPEARANCES = mapOf(
        0x0000 to "Unknown",
        0x0040 to "Phone",
        0x0080 to "Computer",
        0x00C0 to "Watch",
        0x00C1 to "Sports watch",
        0x00C2 to "Smartwatch",
        0x0100 to "Clock",
        0x0140 to "Display",
        0x0180 to "Remote control",
        0x01C0 to "Eyeglasses",
        0x0200 to "Tag",
        0x0240 to "Keyring",
        0x0280 to "Media player",
        0x02C0 to "Barcode scanner",
        0x0300 to "Thermometer",
        0x0340 to "Heart rate sensor",
        0x0380 to "Blood pressure",
        0x03C0 to "Human interface device",
        0x03C1 to "Keyboard",
        0x03C2 to "Mouse",
        0x03C3 to "Joystick",
        0x03C4 to "Gamepad",
        0x0400 to "Glucose meter",
        0x0440 to "Running or walking sensor",
        0x0480 to "Cycling",
        0x0500 to "Network device",
        0x0540 to "Sensor",
        0x0580 to "Light fixture",
        0x05C0 to "Fan",
        0x0600 to "HVAC",
        0x0700 to "Access control",
        0x0740 to "Motorized device",
        0x0780 to "Power device",
        0x07C0 to "Light source",
        0x0800 to "Window covering",
        0x0840 to "Audio sink",
        0x0880 to "Audio source",
        0x08C0 to "Motorized vehicle",
        0x0900 to "Domestic appliance",
        0x0940 to "Wearable audio device",
        0x0941 to "Earbud",
        0x0942 to "Headset",
        0x0943 to "Headphones",
        0x0980 to "Aircraft",
        0x09C0 to "AV equipment",
        0x0A00 to "Display equipment",
        0x0A40 to "Hearing aid",
        0x0A80 to "Gaming",
        0x0C40 to "Pulse oximeter",
        0x0C80 to "Weight scale",
        0x0CC0 to "Personal mobility device",
        0x0D00 to "Continuous glucose monitor",
        0x0D40 to "Insulin pump",
        0x1440 to "Outdoor sports activity",
    )

    /** 16-bit service UUIDs: SIG services and member UUIDs. */
    private val SERVICES = mapOf(
        "1800" to "Generic Access",
        "1801" to "Generic Attribute",
        "1802" to "Immediate Alert",
        "1803" to "Link Loss",
        "1804" to "Tx Power",
        "180A" to "Device Information",
        "180D" to "Heart Rate",
        "180F" to "Battery",
        "1812" to "Human Interface Device",
        "181A" to "Environmental Sensing",
        "1854" to "Hearing Access",
        "FCD2" to "BTHome",
        "FD5A" to "Samsung Electronics",
        "FD6F" to "Exposure Notification",
        "FE03" to "Amazon (Sidewalk)",
        "FEAA" to "Google (Eddystone)",
        "FEEC" to "Tile",
        "FEED" to "Tile",
        "FFF6" to "Matter",
    )

    private val OUIS = mapOf(
        "00:03:7F" to "Qualcomm Atheros",
        "00:0C:43" to "Ralink Technology",
        "00:0C:E7" to "MediaTek",
        "00:10:18" to "Broadcom",
        "00:17:F2" to "Apple",
        "00:40:96" to "Cisco Systems",
        "00:50:F2" to "Microsoft",
        "00:90:4C" to "Epigram (Broadcom)",
        "00:E0:4C" to "Realtek Semiconductor",
        "50:6F:9A" to "Wi-Fi Alliance",
        "8C:FD:F0" to "Qualcomm",
    )

    fun company(id: Int): String? = COMPANIES[id]

    /** The name of an Appearance code, falling back to its category for an unlisted subcategory. */
    fun appearance(code: Int): String? = APPEARANCES[code] ?: APPEARANCES[code and 0xFFC0]

    /** The name of a 16-bit service UUID, given short or on the Bluetooth base. */
    fun serviceUuid(uuid: String): String? = uuidAliases(uuid).firstNotNullOfOrNull { SERVICES[it] }

    /** The owner of a 24-bit OUI, written with or without separators. */
    fun vendorForOui24(oui: String): String? = OUIS[MacUtil.prefixBytes(normalOui(oui))]

    /** The owner of a MAC's prefix; null for a randomized address, whose prefix names nobody. */
    fun vendorForMac(mac: String): String? =
        if (MacUtil.isLocallyAdministered(mac)) null else OUIS[MacUtil.prefixBytes(mac)]

    private fun normalOui(oui: String): String =
        oui.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT).chunked(2).joinToString(":")
}
