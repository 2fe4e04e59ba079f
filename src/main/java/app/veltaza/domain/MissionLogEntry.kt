package app.veltaza.domain

/** A radio the log holds for the debrief window that is no longer in memory. */
data class MissionLogEntry(
    val key: String,
    val kind: RadioKind,
    val mac: String,
    val name: String,
    val firstSeen: Long,
    val lastSeen: Long,
    val hits: Int,
) {
    companion object {
        fun of(s: Sighting): MissionLogEntry = MissionLogEntry(s.key, s.kind, s.mac, s.name, s.firstSeen, s.lastSeen, s.hitCount)
    }
}
