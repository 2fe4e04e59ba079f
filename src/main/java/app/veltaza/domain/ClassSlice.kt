package app.veltaza.domain

/**
 * One class of the live outline: its radios and, within them, one [SignatureSlice] per signature.
 * A null [kind] holds the radios that match no signature.
 */
data class ClassSlice(
    val kind: SignatureClass?,
    val radios: List<Sighting>,
    val signatures: List<SignatureSlice>,
) {
    /** The key the outline keeps an open class under. */
    val id: String get() = kind?.name ?: "unmatched"

    fun label(): String = kind?.label() ?: LanguageText.text("ui.unmatched.label")
}
