/*
 * Turns app exit records into crash-report text. kind labels the two crash reason codes, and
 * showExit uses it so that only crashes newer than the last seen timestamp are shown. text builds
 * a header of app, device and OS lines, then the reason, then an optional detail. traceLines and
 * usableText filter raw trace output, and every time label is in UTC.
 */
package app.veltaza.crash

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

object CrashReport {

    const val REASON_CRASH = 4
    const val REASON_CRASH_NATIVE = 5

    /**
     * Any other reason code gives null, which makes showExit return false.
     */
    fun kind(reason: Int, status: Int): String? = when (reason) {
        REASON_CRASH -> "Java crash"
        // Only a positive status is printed as the signal number.
        REASON_CRASH_NATIVE -> if (status > 0) "Native crash, signal $status" else "Native crash"
        else -> null
    }

    fun showExit(reason: Int, status: Int, timestamp: Long, seenAt: Long): Boolean =
        kind(reason, status) != null && timestamp > seenAt

    fun timeLabel(millis: Long): String = TIME.format(Instant.ofEpochMilli(millis))

    fun text(
        versionName: String,
        versionCode: Int,
        manufacturer: String,
        model: String,
        androidRelease: String,
        sdk: Int,
        atLabel: String,
        reason: String,
        detail: String,
    ): String = buildString {
        appendLine("Veltaza $versionName ($versionCode)")
        appendLine("${manufacturer.trim()} ${model.trim()}")
        appendLine("Android $androidRelease (SDK $sdk)")
        appendLine(atLabel)
        append(reason)
        // The two line breaks leave a blank line after the reason, and only when the trimmed
        // detail is not empty.
        detail.trim().takeIf(String::isNotEmpty)?.let { extra ->
            appendLine()
            appendLine()
            append(extra)
        }
    }

    /** Keeps up to 80 frame and exception lines, dropping blank and oversized ones. */
    fun traceLines(raw: String): String =
        raw.lineSequence()
            .mapNotNull { line ->
                val trimmed = line.trim()
                // Lines longer than 220 characters are dropped whole, not cut.
                trimmed.takeIf { it.isNotEmpty() && it.length <= 220 && keepTraceLine(it) }
            }
            .take(80)
            .joinToString("\n")
            .take(6_000)

    private fun keepTraceLine(line: String): Boolean =
        line.startsWith("at ") ||
            line.startsWith("Caused by:") ||
            line.startsWith("Suppressed:") ||
            line.startsWith("#") && line.contains(" pc ") ||
            line.startsWith("backtrace") ||
            line.startsWith("Abort message") ||
            line.startsWith("signal ") ||
            "Exception" in line ||
            "Error" in line

    fun usableText(bytes: ByteArray): String? {
        if (bytes.isEmpty()) return null
        val control = bytes.count { b ->
            val value = b.toInt() and 0xff
            // Bytes other than tab, LF, CR and printable ASCII count as control, including every
            // byte of multibyte UTF-8.
            value != 9 && value != 10 && value != 13 && value !in 32..126
        }
        // Input is rejected if more than a tenth of its bytes are control bytes, so 11 out of 100
        // fails and 10 out of 100 passes.
        if (control * 10 > bytes.size) return null
        return String(bytes, Charsets.UTF_8)
    }

    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'").withZone(ZoneOffset.UTC)
}
