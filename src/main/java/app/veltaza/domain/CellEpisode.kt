package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * A serving-cell period with its identity, radio readings and time bounds.
 */
@Serializable
data class CellEpisode(
    val id: Long,
    val kind: CellKind,
    val placeId: String,
    val identity: CellIdentity,
    val pci: Int? = null,
    val channel: Int? = null,
    val signal: Int? = null,
    val timingAdvance: Int? = null,
    val startedAt: Long = 0L,
    val updatedAt: Long = 0L,
    val endedAt: Long = 0L,
) {
    /** True while the episode has no end time yet. */
    val open: Boolean get() = endedAt <= 0L
}
