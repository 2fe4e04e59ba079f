/*
 * Location fix with optional coordinates and accuracy, plus a paused flag.
 */
package app.veltaza

data class TrustFix(
    val lat: Double?,
    val lon: Double?,
    val accuracyM: Float?,
    val paused: Boolean,
)
