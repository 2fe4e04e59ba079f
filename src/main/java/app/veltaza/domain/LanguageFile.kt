/*
 * Serializable language file model holding format metadata, language identifiers and a key-to-text
 * string table.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates missing fields.
 */
@Serializable
data class LanguageFile(
    val format: String = "",
    val formatVersion: Int = 0,
    val language: String = "",
    val languageTag: String? = null,
    val writtenFor: String? = null,
    val strings: Map<String, String> = emptyMap(),
)
