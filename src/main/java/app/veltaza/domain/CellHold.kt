package app.veltaza.domain

import kotlinx.serialization.Serializable

/** A cell key together with the time it was last seen. */
@Serializable
data class CellHold(val key: String, val lastSeen: Long)
