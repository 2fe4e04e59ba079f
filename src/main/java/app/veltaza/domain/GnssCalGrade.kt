/*
 * Defines a serializable three-level calibration grade; label() looks up each grade's display text
 * from LanguageText by key on every call.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

/** The overall grade of a calibration. */
@Serializable
enum class GnssCalGrade {
    GOOD,
    FAIR,
    POOR,
    ;

    fun label(): String = when (this) {
        GOOD -> LanguageText.text("ui.good.label")
        FAIR -> LanguageText.text("ui.fair.label")
        POOR -> LanguageText.text("ui.poor.label")
    }
}
