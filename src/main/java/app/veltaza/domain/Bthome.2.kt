package app.veltaza.domain

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** BTHome v2 object rendering and value helpers. */
private val BTHOME_TIME: DateTimeFormatter =
    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z", Locale.US)

internal fun BthomeObject.label(): String =
    // Object 0x01 is shown under the translated battery label.
    if (id == 0x01) LanguageText.text("device.battery") else name

internal fun BthomeObject.display(summary: Boolean, zone: ZoneId): String? = when (kind) {
    // A command object has no displayed value.
    BthomeKind.COMMAND -> null
    BthomeKind.TEXT -> if (summary) "text, $byteCount bytes" else text
    BthomeKind.RAW -> if (summary) "raw, $byteCount bytes" else rawHex.hexSpaced()
    // A time object without epoch seconds renders as the epoch instant.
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
internal fun ByteArray.variableBytes(offset: Int): Int? {
    if (offset >= size) return null
    // The length byte counts the bytes after it, so a value of 3 at offset 0 needs 4 bytes in the
    // array.
    val total = (this[offset].toInt() and 0xFF) + 1
    return if (offset + total <= size) total else null
}

/** Little-endian accumulation, optionally sign-extended. */
internal fun ByteArray.readRaw(offset: Int, count: Int, signed: Boolean): Long {
    var value = 0L
    for (index in 0 until count) {
        value = value or ((this[offset + index].toLong() and 0xFF) shl (8 * index))
    }
    if (!signed) return value
    val sign = 1L shl (8 * count - 1)
    // Subtracting twice the sign bit sign-extends the value. For example, count 2 with bytes FF FF
    // gives 65535 - 65536 = -1. Bytes offset until offset + count must exist.
    return if (value and sign != 0L) value - (sign shl 1) else value
}

internal fun formatScaled(value: Long, numerator: Int, denominator: Int, decimals: Int): String {
    val negative = value < 0
    val magnitude = if (negative) -value else value
    if (decimals == 0) {
        val scaled = magnitude * numerator / denominator
        return signed(negative && scaled != 0L, scaled.toString())
    }
    var scale = 1L
    repeat(decimals) { scale *= 10 }
    // The magnitude is truncated before the sign is added. So -5 at 1/100 with 2 decimals gives
    // "-0.05", and -1 at 1/1000 gives "0.00".
    val scaled = magnitude * numerator * scale / denominator
    val plain = "${scaled / scale}.${(scaled % scale).toString().padStart(decimals, '0')}"
    // A value that truncates to zero is shown without a sign.
    return signed(negative && plain.any { it.isDigit() && it != '0' }, plain)
}

private fun signed(negative: Boolean, plain: String): String = if (negative) "-$plain" else plain
