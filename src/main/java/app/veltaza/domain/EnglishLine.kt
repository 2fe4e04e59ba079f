/*
 * Holds one English string with its key, display slot and release version.
 */
package app.veltaza.domain

data class EnglishLine(
    val key: String,
    val text: String,
    val slot: LanguageSlot,
    val addedIn: String,
)
