package app.veltaza.domain

/** Which GNSS checks fired. */
data class GnssSide(
    val timeDisagree: Boolean = false,
    val positionDisagree: Boolean = false,
    val impossibleHop: Boolean = false,
    val mock: Boolean = false,
    val fixLost: Boolean = false,
    val engineStopped: Boolean = false,
)
