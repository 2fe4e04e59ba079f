package app.veltaza.ui.screen

import app.veltaza.domain.CellPlaceBand

/**
 * What the cell watch list is narrowed to: one of the "last seen" bands that [CellPlaceBand]
 * already groups the places into.
 */
typealias CellFilter = CellPlaceBand
