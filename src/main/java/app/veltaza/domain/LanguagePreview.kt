package app.veltaza.domain

/**
 * What importing would do, counted against the file in hand.
 */
data class LanguagePreview(
    val language: String,
    val languageTag: String?,
    val writtenFor: String?,
    val formatVersion: Int,
    /** key -> accepted value. */
    val accepted: Map<String, String>,
    val changed: Int,
    val stayEnglish: Int,
    val ignored: Int,
    /** Null when not known. */
    val newSince: Int?,
    val formatNewer: Boolean,
    val issues: List<LanguageIssue> = emptyList(),
    /** App strings the file never gave a value for. */
    val missingKeys: List<String> = emptyList(),
    val newKeys: List<String> = emptyList(),
)
