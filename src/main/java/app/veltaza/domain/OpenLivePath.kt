package app.veltaza.domain

/**
 * An open session's live path: the recorded GPS samples from [startAt] onward, plus the radios and
 * Flock [cameras] seen along it.
 */
data class OpenLivePath(
    val startAt: Long,
    val samples: List<GpsSample>,
    val radios: List<Sighting>,
    val cameras: List<FlockCamera> = emptyList(),
)
