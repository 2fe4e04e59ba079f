package app.veltaza.domain

/**
 * What the speaker needs of a hit: the classified [hit] plus the
 * [cameras] that go with it.
 */
data class FlockSpeak(
    val hit: FlockHit,
    val cameras: List<FlockCamera>,
)
