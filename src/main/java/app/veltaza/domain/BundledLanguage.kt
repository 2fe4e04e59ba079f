package app.veltaza.domain

/** A bundled language: its tag, its name in the language itself, and its name in
 *  English. */
data class BundledLanguage(
    val tag: String,
    val name: String,
    val english: String,
)
