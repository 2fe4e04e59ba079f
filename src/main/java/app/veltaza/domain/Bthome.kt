/*
 * Decodes BTHome v2 service-data payloads into BthomeFacts and renders the decoded objects as
 * text. read keeps records whose UUID is BTHome, turns their hex into bytes and hands them to
 * readValue. readValue reads the device info byte, then walks the objects that follow. For each
 * object it looks up the id byte in a 256-slot table; the Spec found there gives both the object's
 * byte length and its decoding. Top-level helpers read little-endian integers, measure
 * length-prefixed fields and format scaled integers as fixed-decimal text using only integer
 * arithmetic.
 */
package app.veltaza.domain

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Decoder for BTHome v2 service-data payloads. Each object id maps to a
 * spec in the table below that knows the object's length and how to decode it.
 */
object Bthome {

    // --- the object-id table --------------------------------------------

    private val specs: Array<Spec?> = arrayOfNulls<Spec>(256).apply {
        // measurements
        this[0x51] = Measure("Acceleration", 2, false, 1, 1000, 3, "m/s²")
        // Several ids share a name but differ in the other arguments, so an object is always
        // identified by its id byte, never by its name.
        this[0x63] = Measure("Acceleration", 4, true, 1, 1000000, 6, "m/s²")
        this[0x01] = Measure("Battery", 1, false, 1, 1, 0, "%")
        this[0x60] = Measure("Channel", 1, false, 1, 1, 0, "")
        this[0x12] = Measure("CO2", 2, false, 1, 1, 0, "ppm")
        this[0x56] = Measure("Conductivity", 2, false, 1, 1, 0, "\u00b5S/cm")
        this[0x09] = Measure("Count", 1, false, 1, 1, 0, "")
        this[0x3D] = Measure("Count", 2, false, 1, 1, 0, "")
        this[0x3E] = Measure("Count", 4, false, 1, 1, 0, "")
        this[0x59] = Measure("Count", 1, true, 1, 1, 0, "")
        this[0x5A] = Measure("Count", 2, true, 1, 1, 0, "")
        this[0x5B] = Measure("Count", 4, true, 1, 1, 0, "")
        this[0x43] = Measure("Current", 2, false, 1, 1000, 3, "A")
        this[0x5D] = Measure("Current", 2, true, 1, 1000, 3, "A")
        this[0x08] = Measure("Dew point", 2, true, 1, 100, 2, "°C")
        this[0x5E] = Measure("Direction", 2, false, 1, 100, 2, "°")
        this[0x40] = Measure("Distance", 2, false, 1, 1, 0, "mm")
        this[0x41] = Measure("Distance", 2, false, 1, 10, 1, "m")
        this[0x42] = Measure("Duration", 3, false, 1, 1000, 3, "s")
        this[0x4D] = Measure("Energy", 4, false, 1, 1000, 3, "kWh")
        this[0x0A] = Measure("Energy", 3, false, 1, 1000, 3, "kWh")
        this[0x4B] = Measure("Gas", 3, false, 1, 1000, 3, "m3")
        this[0x4C] = Measure("Gas", 4, false, 1, 1000, 3, "m3")
        this[0x52] = Measure("Gyroscope", 2, false, 1, 1000, 3, "°/s")
        this[0x03] = Measure("Humidity", 2, false, 1, 100, 2, "%")
        this[0x2E] = Measure("Humidity", 1, false, 1, 1, 0, "%")
        this[0x05] = Measure("Illuminance", 3, false, 1, 100, 2, "lx")
        this[0x06] = Measure("Mass", 2, false, 1, 100, 2, "kg")
        this[0x07] = Measure("Mass", 2, false, 1, 100, 2, "lb")
        this[0x14] = Measure("Moisture", 2, false, 1, 100, 2, "%")
        this[0x2F] = Measure("Moisture", 1, false, 1, 1, 0, "%")
        this[0x0D] = Measure("PM2.5", 2, false, 1, 1, 0, "ug/m3")
        this[0x0E] = Measure("PM10", 2, false, 1, 1, 0, "ug/m3")
        this[0x0B] = Measure("Power", 3, false, 1, 100, 2, "W")
        this[0x5C] = Measure("Power", 4, true, 1, 100, 2, "W")
        this[0x5F] = Measure("Precipitation", 2, false, 1, 10, 1, "mm")
        this[0x04] = Measure("Pressure", 3, false, 1, 100, 2, "hPa")
        this[0x3F] = Measure("Rotation", 2, true, 1, 10, 1, "°")
        this[0x61] = Measure("Rotational speed", 2, false, 1, 1, 0, "rpm")
        this[0x65] = Measure("Settings revision", 1, false, 1, 1, 0, "")
        this[0x44] = Measure("Speed", 2, false, 1, 100, 2, "m/s")
        this[0x62] = Measure("Speed", 4, true, 1, 1000000, 6, "m/s")
        this[0x57] = Measure("Temperature", 1, true, 1, 1, 0, "°C")
        this[0x58] = Measure("Temperature", 1, true, 35, 100, 1, "°C") // 0.35 °C step
        this[0x45] = Measure("Temperature", 2, true, 1, 10, 1, "°C")
        this[0x02] = Measure("Temperature", 2, true, 1, 100, 2, "°C")
        this[0x13] = Measure("TVOC", 2, false, 1, 1, 0, "ug/m3")
        this[0x0C] = Measure("Voltage", 2, false, 1, 1000, 3, "V")
        this[0x4A] = Measure("Voltage", 2, false, 1, 10, 1, "V")
        this[0x4E] = Measure("Volume", 4, false, 1, 1000, 3, "L")
        this[0x47] = Measure("Volume", 2, false, 1, 10, 1, "L")
        this[0x48] = Measure("Volume", 2, false, 1, 1, 0, "mL")
        this[0x55] = Measure("Volume storage", 4, false, 1, 1000, 3, "L")
        this[0x49] = Measure("Volume flow rate", 2, false, 1, 1000, 3, "m3/hr")
        this[0x46] = Measure("UV index", 1, false, 1, 10, 1, "")
        this[0x4F] = Measure("Water", 4, false, 1, 1000, 3, "L")

        // special records
        this[0x00] = PacketId
        this[0x64] = LightLevel
        this[0x53] = TextObject
        this[0x54] = RawObject
        this[0x50] = Timestamp
        this[0xF0] = DeviceType
        this[0xF1] = Firmware(4)
        this[0xF2] = Firmware(3)

        // events
        this[0x3A] = Button
        this[0x3C] = Dimmer
        this[0x3B] = Command

        // binary sensors
        this[0x15] = binary("Battery", "Normal", "Low")
        this[0x16] = binary("Battery charging", "Not charging", "Charging")
        this[0x17] = binary("Carbon monoxide", "Not detected", "Detected")
        this[0x18] = binary("Cold", "Normal", "Cold")
        this[0x19] = binary("Connectivity", "Disconnected", "Connected")
        this[0x1A] = binary("Door", "Closed", "Open")
        this[0x1B] = binary("Garage door", "Closed", "Open")
        this[0x1C] = binary("Gas", "Clear", "Detected")
        this[0x0F] = binary("Boolean", "Off", "On")
        this[0x1D] = binary("Heat", "Normal", "Hot")
        this[0x1E] = binary("Light", "No light", "Light detected")
        this[0x1F] = binary("Lock", "Locked", "Unlocked")
        this[0x20] = binary("Moisture", "Dry", "Wet")
        this[0x21] = binary("Motion", "Clear", "Detected")
        this[0x22] = binary("Moving", "Not moving", "Moving")
        this[0x23] = binary("Occupancy", "Clear", "Detected")
        this[0x11] = binary("Opening", "Closed", "Open")
        this[0x24] = binary("Plug", "Unplugged", "Plugged in")
        this[0x10] = binary("Power", "Off", "On")
        this[0x25] = binary("Presence", "Away", "Home")
        this[0x26] = binary("Problem", "OK", "Problem")
        this[0x27] = binary("Running", "Not running", "Running")
        this[0x28] = binary("Safety", "Unsafe", "Safe")
        this[0x29] = binary("Smoke", "Clear", "Detected")
        this[0x2A] = binary("Sound", "Clear", "Detected")
        this[0x2B] = binary("Tamper", "Off", "On")
        this[0x2C] = binary("Vibration", "Clear", "Detected")
        this[0x2D] = binary("Window", "Closed", "Open")
    }

    private fun binary(name: String, off: String, on: String): Binary = Binary(name, off, on)

    // --- parsing --------------------------------------------------------

    fun isBthomeUuid(uuid: String): Boolean {
        // Separators such as dashes are dropped and case is folded, so "fcd2" and
        // "0000fcd2-0000-1000-8000-00805f9b34fb" both match. The 16-bit, 32-bit and full 128-bit
        // forms on the Bluetooth base UUID are all accepted.
        val u = uuid.filter(Char::isLetterOrDigit).uppercase()
        return u == "FCD2" ||
            u == "0000FCD2" ||
            (u.length == 32 && u.startsWith("0000FCD2") && u.endsWith("00001000800000805F9B34FB"))
    }

    /** Returns the facts of the last BTHome record that decoded, or null. */
    fun read(records: List<ServiceDataRecord>): BthomeFacts? {
        // The last record that decodes wins. Records with another UUID or unusable hex are
        // skipped, and a null from readValue never overwrites an earlier result.
        var result: BthomeFacts? = null
        for (record in records) {
            if (!isBthomeUuid(record.uuid)) continue
            val data = hexToBytes(record.dataHex) ?: continue
            readValue(data)?.let { result = it }
        }
        return result
    }

    fun readValue(data: ByteArray): BthomeFacts? {
        if (data.isEmpty()) return null
        // Bit 0 flags encryption, bit 2 flags a trigger-based device, and bits 5–7 hold the
        // version. For example, 0x40 gives version 2, unencrypted and untriggered; 0x44 adds the
        // trigger flag; 0x41 is encrypted.
        val device = data[0].toInt() and 0xff
        val encrypted = device and 0x01 != 0
        val trigger = device and 0x04 != 0
        val version = (device shr 5) and 0x07
        // Encrypted payloads and versions other than 2 are reported from the
        // device info byte only; their objects are not decoded.
        if (encrypted || version != 2) {
            // hideObjects is set so callers get the flags without an object list.
            return BthomeFacts(version, encrypted, trigger, hideObjects = true)
        }
        val observed = mutableListOf<BthomeObject>()
        // Per-id occurrence counters. The post-increment on the decode line passes 0 for an id's
        // first object, 1 for its second, and so on.
        val counts = IntArray(256)
        var offset = 1
        // Objects follow the device info byte; an unknown id or a truncated
        // object ends the walk.
        while (offset < data.size) {
            val id = data[offset].toInt() and 0xff
            val spec = specs[id] ?: break // unknown id: stride unknown, stop
            // A null length means the object does not fit in the remaining bytes. The walk then
            // stops, and the objects decoded so far are kept.
            val length = spec.bytes(data, offset + 1) ?: break
            // The counter and the offset advance even when decode returns null, so ordinals within
            // an id may have gaps.
            val object_ = spec.decode(data, offset + 1, id, counts[id]++)
            if (object_ != null) observed.add(object_)
            // Skip the id byte plus the object's length. For example, with 40 02 CA 09 and a
            // length of 2 for id 0x02, the offset moves from 1 to 4 and the loop ends.
            offset += 1 + length
        }
        // Order by object id, then by occurrence within an id.
        observed.sortWith(compareBy({ it.id }, { it.ordinal }))
        // Encryption is known to be false here, because encrypted payloads returned earlier.
        return BthomeFacts(version, false, trigger, observed)
    }

    private fun hexToBytes(value: String): ByteArray? {
        val clean = value.filter(Char::isLetterOrDigit)
        // An empty or odd-length string cannot form whole bytes, so the record is skipped by read.
        if (clean.isEmpty() || clean.length % 2 != 0) return null
        // Each pair of characters is parsed as one base-16 byte, so "CA09" becomes the bytes 0xCA
        // and 0x09.
        return ByteArray(clean.length / 2) { clean.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}

/** BTHome v2 object rendering and value helpers. */
private val BTHOME_TIME: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z", Locale.US)

internal fun BthomeObject.label(): String =
    // Object 0x01 is shown under the translated battery label.
    if (id == 0x01) LanguageText.text("device.battery") else name

/**
 * Returns null only for commands. In summary mode, text and raw objects show only their byte
 * count.
 */
internal fun BthomeObject.display(summary: Boolean, zone: ZoneId): String? = when (kind) {
    // A command object has no displayed value.
    BthomeKind.COMMAND -> null
    BthomeKind.TEXT -> if (summary) "text, $byteCount bytes" else text
    BthomeKind.RAW -> if (summary) "raw, $byteCount bytes" else hexSpaced(rawHex)
    // A missing epochSeconds is rendered as epoch zero in the given zone.
    BthomeKind.TIME -> formatBthomeTime(epochSeconds ?: 0L, zone)
    else -> if (unit.isEmpty()) numberText else "$numberText $unit"
}

/** The epoch seconds in the viewing zone as `yyyy-MM-dd HH:mm:ss z`. */
private fun formatBthomeTime(epochSeconds: Long, zone: ZoneId): String =
    Instant.ofEpochSecond(epochSeconds).atZone(zone).format(BTHOME_TIME)

/** Human names for button event codes. */
internal val BUTTON_EVENTS = mapOf(
    0x00 to "None", 0x01 to "press", 0x02 to "double press", 0x03 to "triple press",
    0x04 to "long press", 0x05 to "long double press", 0x06 to "long triple press",
    0x80 to "hold press", 0x81 to "hold release",
)

/** Length of a length-prefixed field including its length byte, or null when it does not fit. */
internal fun variableBytes(data: ByteArray, offset: Int): Int? = with(data) {
    // An offset at or past the end leaves no room for the length byte.
    if (offset >= size) return null
    // The length byte counts only the bytes after it, so 03 41 42 43 gives a total of 4. That
    // total fits only if offset + 4 <= size.
    val total = (this[offset].toInt() and 0xFF) + 1
    return if (offset + total <= size) total else null
}

/** Little-endian accumulation, optionally sign-extended. */
internal fun readRaw(data: ByteArray, offset: Int, count: Int, signed: Boolean): Long = with(data) {
    // The caller must ensure offset + count lies within data. Bytes CA 09 accumulate to 0x09CA =
    // 2506.
    var value = 0L
    for (index in 0 until count) {
        value = value or ((this[offset + index].toLong() and 0xFF) shl (8 * index))
    }
    if (!signed) return value
    // The top bit of the width is the sign. For one byte FF, sign is 0x80, and 255 − 256 gives −1.
    val sign = 1L shl (8 * count - 1)
    return if (value and sign != 0L) value - (sign shl 1) else value
}

/**
 * Formats value × numerator ÷ denominator with a fixed number of decimals. The magnitude is scaled
 * and truncated toward zero, and the sign is reapplied afterwards.
 */
internal fun formatScaled(value: Long, numerator: Int, denominator: Int, decimals: Int): String {
    val negative = value < 0
    val magnitude = if (negative) -value else value
    if (decimals == 0) {
        // With numerator 1 and denominator 2, a value of −1 scales to 0 and prints as "0" without
        // a minus sign.
        val scaled = magnitude * numerator / denominator
        return signed(negative && scaled != 0L, scaled.toString())
    }
    var scale = 1L
    repeat(decimals) { scale *= 10 }
    // For −2506 with scale 1/100 and 2 decimals, scaled is 2506 and the result is "-25.06". For 2
    // with 35/100 and 1 decimal, scaled is 2×35×10/100 = 7, giving "0.7".
    val scaled = magnitude * numerator * scale / denominator
    // The fraction is left-padded, so 2505 with 2 decimals shows as "25.05" rather than "25.5".
    val plain = "${scaled / scale}.${(scaled % scale).toString().padStart(decimals, '0')}"
    // A value that truncates to zero is shown without a sign.
    return signed(negative && plain.any { it.isDigit() && it != '0' }, plain)
}

/**
 * Prefixes a minus sign only when asked; callers decide whether the shown digits are non-zero.
 */
private fun signed(negative: Boolean, plain: String): String = if (negative) "-$plain" else plain
