/*
 * Serializable shape of a language template: format and version, language tags, slot and per-key
 * maximum maps, and strings by key.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable
internal data class LanguageTemplateFile(
    val format: String,
    val formatVersion: Int,
    val language: String,
    val languageTag: String,
    val writtenFor: String,
    val slots: Map<String, String>,
    val max: Map<String, Int>,
    val strings: Map<String, String>,
)
