package app.veltaza.ui

import app.veltaza.data.LanguageSnapshot
import app.veltaza.domain.LanguagePreview

/** The language topic's state: the language in force, an import waiting for its confirm, and an error to show. */
data class LanguageUiState(
    val snap: LanguageSnapshot = LanguageSnapshot(),
    val pending: LanguagePreview? = null,
    /** The language key of the error to show, or null. */
    val errorKey: String? = null,
)
