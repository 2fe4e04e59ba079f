package app.veltaza.domain

/** One alert to raise, already worded. */
data class RemoteIdEmergencyFire(
    val id: String,
    val title: String,
    val body: String,
    val noteId: Int,
)
