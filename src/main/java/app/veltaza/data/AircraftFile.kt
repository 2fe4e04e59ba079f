package app.veltaza.data

import app.veltaza.domain.AircraftHistory
import kotlinx.serialization.Serializable

/**
 * The persisted aircraft history shape: a format tag and the list of per-aircraft records.
 */
@Serializable
internal data class AircraftFile(val format: String = "veltaza-aircraft", val records: List<AircraftHistory.Record> = emptyList())
