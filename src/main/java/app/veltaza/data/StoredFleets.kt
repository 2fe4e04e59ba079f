package app.veltaza.data

import app.veltaza.domain.Fleet
import app.veltaza.domain.WatchTarget

/**
 * The catalog part of a stored config, the part the catalog steps in [migrations] work on: the
 * fleets, the watchlist, the catalog version they stand at, and the opt-in flag they carry along.
 */
data class StoredFleets(
    val fleets: List<Fleet>,
    val watchlist: List<WatchTarget>,
    val version: Int,
    val all540AlertsOptIn: Boolean,
)
