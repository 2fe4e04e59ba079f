package app.veltaza.domain

import kotlinx.serialization.Serializable

/** Header-only view of a language file, holding just its `format` field. */
@Serializable
internal data class LanguageHeader(
    val format: String = "",
)
