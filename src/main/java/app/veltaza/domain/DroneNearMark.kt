package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * One drone distance event, kept for the report.
 *
 * [name] is the name a Remote-ID broadcaster gives itself.
 */
@Serializable
data class DroneNearMark(
    val at: Long,
    val name: String,
    val settingM: Int,
    val measuredM: Int,
    /** A closest mark reports the closest broadcast distance, not a range crossing. */
    val closest: Boolean = false,
) {
    /** The report line for this mark. */
    fun reportLine(): String = if (closest) {
        // The closest template has no {distance}, so settingM is not passed here.
        LanguageText.text(
            "ui.near.closest",
            mapOf(
                "clock" to FloodBurst.clock(at),
                "name" to name,
                "d" to Geo.distanceText(measuredM),
            ),
        )
    } else {
        // Keys must match the braces in ui.near.sit; the set range and measured distance are
        // formatted separately.
        LanguageText.text(
            "ui.near.sit",
            mapOf(
                "clock" to FloodBurst.clock(at),
                "name" to name,
                "distance" to DroneNear.settingLabel(settingM),
                "d" to Geo.distanceText(measuredM),
            ),
        )
    }
}
