package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * What we heard of a tower.
 */
@Serializable
data class CellRecord(
    val identity: CellIdentity,
    val pci: Int? = null,
    val channel: Int? = null,
    val signal: Int? = null,
    val timingAdvance: Int? = null,
    val heardAt: Long = 0,
    val firstAt: Long = 0,
    val camps: Int = 0,
)
