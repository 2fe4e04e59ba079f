package app.veltaza.ui.screen

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText

/** How many spoken names are saved, as the watchlist topic's row shows it; "" for none. */
internal fun spokenNamesValue(settings: AppSettings): String = when (val n = settings.spokenNames.size) {
    0 -> ""
    1 -> LanguageText.text("spoken.one")
    else -> LanguageText.text("spoken.count", mapOf("n" to "$n"))
}
