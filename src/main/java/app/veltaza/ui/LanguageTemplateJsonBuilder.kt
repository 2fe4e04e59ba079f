package app.veltaza.ui

import app.veltaza.domain.LanguagePack

/**
 * Builds the language template JSON.
 */
class LanguageTemplateJsonBuilder { suspend fun build(): String = LanguagePack.template("1.2.5") }
