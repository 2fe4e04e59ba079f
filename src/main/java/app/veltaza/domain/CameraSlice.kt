package app.veltaza.domain

/** An optional [anchor] sample, the [points] that follow it, and the cameras already
 * [committed]. */
data class CameraSlice(
    val anchor: GpsSample?,
    val points: List<GpsSample>,
    val committed: List<FlockCamera>,
)
