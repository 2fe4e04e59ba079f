package app.veltaza.domain

/** What a pass produced. */
data class RemoteIdEmergencyOutcome(
    val fires: List<RemoteIdEmergencyFire> = emptyList(),
)
