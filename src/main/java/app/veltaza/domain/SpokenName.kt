package app.veltaza.domain

import kotlinx.serialization.Serializable

// A spoken label saved for a network name within one fleet.
@Serializable
data class SpokenName(
    val id: String,
    val fleetId: String,
    val networkName: String,
    val label: String,
)
