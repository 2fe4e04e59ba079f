package app.veltaza.domain

import java.util.Locale

import kotlinx.serialization.Serializable

/**
 * One chip of decoded live data. [emphasis] marks the chip as highlighted; [note] is an
 * optional extra detail, "" when there is none.
 */
@Serializable
data class LiveDecodeChip(val text: String, val emphasis: Boolean, val note: String = "") {
    /**
     * The trimmed [text] with its first character title-cased; the rest is kept as is
     * (`910hPa`, `38.4%`).
     */
    fun reportLabel(): String {
        val clean = text.trim()
        // Whitespace-only text returns "" here, since first() below throws on an empty string.
        if (clean.isEmpty()) return clean
        return buildString {
            // Only a lowercase first letter changes; "910hPa" stays as is.
            append(clean.first().let { if (it.isLowerCase()) it.titlecase(Locale.US) else it.toString() })
            append(clean.substring(1))
        }
    }
}
