package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * A surveillance node: a license-plate camera, a `flock`-vendor camera, or an
 * acoustic gunshot detector. [facings] are the view directions in compass
 * degrees (empty = unknown).
 */
@Serializable
data class FlockCamera(
    val key: Long,
    val lat: Double,
    val lon: Double,
    val facings: List<Int>,
    val brand: String = "",
    val flock: Boolean = false,
    val kind: SensorKind = SensorKind.PLATE,
    // Unix seconds of the last edit; 0 = never edited.
    val editedSec: Long = 0,
    // Epoch day of the last confirmation; 0 = never.
    val checkedDay: Int = 0,
    // Name of the company running the camera; empty when unknown.
    val operatorName: String = "",
    // Free-form mount type, kept verbatim.
    val mount: String = "",
    // Free-form zone value, kept verbatim.
    val zone: String = "",
) {
    /**
     * Copy for storage: GUNSHOT nodes lose their [facings]; every other node
     * is returned unchanged.
     */
    fun forStore(): FlockCamera =
        if (kind == SensorKind.GUNSHOT && facings.isNotEmpty()) copy(facings = emptyList()) else this
}
