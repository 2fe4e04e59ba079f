package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Per-cell identity, normalized across radio generations:
 *   area — LAC / TAC
 *   cell — cell id (CI/UCID/NCI)
 */
@Serializable
data class CellIdentity(
    val gen: CellGen,
    val plmn: String,
    val area: Int,
    val cell: Long,
) {
    /** Full identity: gen|plmn|area|cell. */
    fun key(): String = "${gen.name}|$plmn|$area|$cell"

    /**
     * Tower identity: gen|plmn|cell, deliberately without area, so a
     * cell keeps the same key when its area changes.
     */
    fun towerKey(): String = "${gen.name}|$plmn|$cell"
}
