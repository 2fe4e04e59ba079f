package app.veltaza.domain

/** A plain location fix, written on a Fix line. */
data class GnssRawFix(
    val provider: String,
    val latitude: Double,
    val longitude: Double,
    val altitudeMeters: Double?,
    val speedMps: Float?,
    val accuracyMeters: Float?,
    val bearingDegrees: Float?,
    val unixTimeMillis: Long,
    val speedAccuracyMps: Float?,
    val bearingAccuracyDegrees: Float?,
    val elapsedRealtimeNanos: Long?,
    val verticalAccuracyMeters: Float?,
    val mock: Boolean,
)
