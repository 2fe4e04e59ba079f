/*
 * Lists the report sub-screen topics, each holding a LanguageText key that title() resolves to
 * display text on every call.
 */
package app.veltaza.ui.screen

import app.veltaza.domain.LanguageText

/** The report sub-screen topics. */
internal enum class ReportTopic(val titleKey: String) {
    PATH("reports.path"),
    DEBRIEF("reports.debrief"),
    EXPORT("reports.sit.export"),
    COMPARE("reports.compare"),
    LOG("reports.log.export"),
    CANDIDATES("reports.candidates"),
    PLACES("ui.seen.more.than.one"),
    AIRCRAFT("reports.aircraft");

    fun title(): String = LanguageText.text(titleKey)
}
