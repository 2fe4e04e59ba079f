package app.veltaza.ui

import app.veltaza.domain.LanguagePack
import app.veltaza.domain.LanguagePreview

/**
 * Builds the language report text for the pending preview.
 */
class LanguageReportTextBuilder(private val pending: LanguagePreview) {
    /**
     * This version string is fixed and matches the one in the template builder.
     */
    suspend fun build(): String = LanguagePack.report(pending, "1.2.5")
}
