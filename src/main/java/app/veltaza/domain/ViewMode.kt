/*
 * Enumerates view modes; each supplies a localized label and two display flags.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable(with = ViewModeSerializer::class)
enum class ViewMode {
    RADAR,
    LIST,
    TIMELINE,
    HYBRID,
    BY_CLASS;

    fun label(): String = when (this) {
        RADAR -> LanguageText.text("view.radar")
        LIST -> LanguageText.text("view.list")
        TIMELINE -> LanguageText.text("view.timeline")
        HYBRID -> LanguageText.text("view.hybrid")
        BY_CLASS -> LanguageText.text("view.by.class")
    }

    /**
     * True for every mode but RADAR, including any mode added later.
     */
    fun usesListFields(): Boolean = this != RADAR

    /**
     * TIMELINE uses list fields, yet it gets no RSSI bars.
     */
    fun usesRssiBars(): Boolean = this == LIST || this == HYBRID || this == BY_CLASS
}
