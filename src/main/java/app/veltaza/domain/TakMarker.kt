package app.veltaza.domain

/**
 * One sighted device placed as a TAK marker.
 */
data class TakMarker(
    val uid: String,
    val deviceKey: String,
    val lat: Double,
    val lon: Double,
    val advertised: Boolean,
    val pilot: Boolean,
    val device: Sighting,
)
