package app.veltaza.domain

/** Fires and marks; either list may be empty. */
data class DroneNearOutcome(
    val fires: List<DroneNearFire> = emptyList(),
    val marks: List<DroneNearMark> = emptyList(),
)
