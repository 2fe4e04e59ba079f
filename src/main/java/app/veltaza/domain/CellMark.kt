package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * One learned or seen cell.
 */
@Serializable
data class CellMark(
    val at: Long,
    val endedAt: Long = 0,
    val kind: String,
    val gen: String,
    val plmn: String = "",
    val area: String = "",
    val cell: String = "",
    val signal: Int? = null,
    val timingAdvance: Int? = null
)
