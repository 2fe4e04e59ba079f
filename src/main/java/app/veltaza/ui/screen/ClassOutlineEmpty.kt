package app.veltaza.ui.screen

import app.veltaza.domain.LanguageText

/** What the outline says when no radio passes the filter and the caller gives no hint of its own. */
internal val CLASS_EMPTY: String get() = LanguageText.text("ui.no.devices.match.current")
