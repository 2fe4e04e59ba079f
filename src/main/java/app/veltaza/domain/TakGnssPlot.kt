/*
 * A pin at lat/lon, or, when pin is false, an ellipse in meters centered there.
 */
package app.veltaza.domain

data class TakGnssPlot(
    val pin: Boolean,
    val lat: Double,
    val lon: Double,
    val semiMajorM: Double = 0.0,
    val semiMinorM: Double = 0.0,
    val angleDeg: Double = 0.0,
)
