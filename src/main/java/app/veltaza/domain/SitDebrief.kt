package app.veltaza.domain

import kotlin.collections.emptyList

/**
 * A Sit with everything recorded for it: its devices, the operator's path,
 * and the marks collected alongside them.
 *
 * [floods], [gnss], [cells], [swarms], [battery], [droneNear], [quiet] and
 * [collection] default to empty lists.
 *
 * [pathCameras] defaults to null.
 */
public data class SitDebrief(
    public val name: String,
    public val startAt: Long,
    public val endAt: Long,
    public val devices: List<Sighting>,
    public val operatorPath: List<GpsSample>,
    public val floods: List<FloodBurst> = emptyList(),
    public val gnss: List<GnssMark> = emptyList(),
    public val cells: List<CellMark> = emptyList(),
    public val pathCameras: List<FlockCamera>? = null,
    public val swarms: List<SwarmBurst> = emptyList(),
    public val battery: List<BatteryMark> = emptyList(),
    public val droneNear: List<DroneNearMark> = emptyList(),
    public val quiet: List<QuietMark> = emptyList(),
    public val collection: List<CollectionSpan> = emptyList(),
)
