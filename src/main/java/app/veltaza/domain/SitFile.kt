package app.veltaza.domain

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Serializable container for a captured site trace, tagged with its format name and version.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class SitFile(
    val format: String = "veltaza-sit",
    val formatVersion: Int = 1,
    val summary: SitSummary,
    val radios: List<SitRadio> = emptyList(),
    val operatorPath: List<GpsSample> = emptyList(),
    val floods: List<FloodBurst> = emptyList(),
    val gnss: List<GnssMark> = emptyList(),
    val cells: List<CellMark> = emptyList(),
    /** Never written while empty. */
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val pathCameras: List<FlockCamera> = emptyList(),
    /** Never written while null. */
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val cameraKept: GpsSample? = null,
    val swarms: List<SwarmBurst> = emptyList(),
    val battery: List<BatteryMark> = emptyList(),
    val droneNear: List<DroneNearMark> = emptyList(),
    val quiet: List<QuietMark> = emptyList(),
    /** Never written while empty. */
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val collection: List<CollectionSpan> = emptyList(),
    val heardCount: Int = 0,
)
