package app.veltaza.ui.screen

import app.veltaza.domain.LanguageText

/** The By class view's hint when no class holds a radio. */
internal val CLASS_EMPTY: String get() = LanguageText.text("ui.no.live.emitters.match")
