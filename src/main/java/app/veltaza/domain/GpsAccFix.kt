package app.veltaza.domain

/** GPS fix with its accuracy and time. */
data class GpsAccFix(val lat: Double, val lon: Double, val accuracyM: Float, val at: Long)
