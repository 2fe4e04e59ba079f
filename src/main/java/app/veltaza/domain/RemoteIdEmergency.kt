package app.veltaza.domain

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Which craft have broadcast an emergency status, and which owe the alert for it. */
class RemoteIdEmergency {
    private val lock = Any()
    private val latched = HashSet<String>()
    private val pending = ArrayDeque<String>()
    private val _notice = MutableStateFlow<Notice?>(null)
    val notice: StateFlow<Notice?> = _notice.asStateFlow()

    /**
     * Null means nothing to judge: latches are kept, and dialogs clear only when inactive.
     */
    fun pass(sightings: List<Sighting>?, active: Boolean): RemoteIdEmergencyOutcome {
        synchronized(lock) {
            if (sightings == null) {
                if (!active) clearDialogs()
                return RemoteIdEmergencyOutcome()
            }
            val keep = LinkedHashSet<String>()
            val heard = LinkedHashMap<String, Heard>()
            for (sighting in sightings) {
                val id = identity(sighting) ?: continue
                keep.add(id)
                val saw = heard.getOrPut(id) { Heard() }
                when {
                    // Declared outranks ended, also across one craft's sightings, because the
                    // latch step checks declared first.
                    AircraftTrail.declared(sighting) -> saw.declared = true
                    ended(sighting) -> saw.ended = true
                }
                val aircraft = sighting.payloadAircraft?.trim().orEmpty()
                if (saw.aircraft == null && aircraft.isNotEmpty()) saw.aircraft = aircraft
                val uas = sighting.payloadUasId?.trim().orEmpty()
                if (saw.uas == null && uas.isNotEmpty()) saw.uas = uas
            }
            // Craft absent from this pass lose their latch, so a later declaration alerts again.
            latched.retainAll(keep)
            val fires = ArrayList<RemoteIdEmergencyFire>()
            for ((id, saw) in heard) {
                if (saw.declared) {
                    // While inactive, craft still latch without firing, so switching on later
                    // stays silent for emergencies already under way.
                    if (latched.add(id) && active) fires.add(fire(id, saw))
                } else if (saw.ended) {
                    latched.remove(id)
                }
            }
            if (!active) {
                clearDialogs()
                return RemoteIdEmergencyOutcome()
            }
            for (alert in fires) offer(alert.body)
            return RemoteIdEmergencyOutcome(fires)
        }
    }

    fun dismiss() = synchronized(lock) {
        val next = pending.removeFirstOrNull()
        _notice.value = if (next == null) null else Notice(showDialog = true, body = next)
    }

    private fun offer(body: String) {
        // Alerts arriving while a dialog shows wait in order for dismiss.
        val showing = _notice.value?.showDialog == true
        if (showing) pending.addLast(body)
        else _notice.value = Notice(showDialog = true, body = body)
    }

    private fun clearDialogs() {
        pending.clear()
        _notice.value = null
    }

    /**
     * Example: hash 0x12345678 keeps its low 24 bits under 0x4f, giving 0x4f345678; distinct craft
     * may share an id.
     */
    private fun fire(id: String, saw: Heard): RemoteIdEmergencyFire {
        val craft = saw.aircraft ?: saw.uas
        val body = if (craft.isNullOrBlank()) LanguageText.text(PLAIN)
        else LanguageText.text(VOICE, mapOf("name" to craft))
        // Notification id derived from the craft identity, kept in a fixed range.
        return RemoteIdEmergencyFire(id, LanguageText.text(ROW), body, (id.hashCode() and 0xffffff) or 0x4f000000)
    }

    /**
     * The craft the emergency is from, read off the advert: the UAS ID when
     * the plate carries one, else the sighting key. Null for sightings that
     * are gone or not heard on Remote ID.
     */
    private fun identity(sighting: Sighting): String? {
        if (sighting.gone) return null
        if ("fleet-remote-id" !in sighting.fleetIds) return null
        val uas = sighting.payloadUasId?.trim().orEmpty()
        // The prefixes keep a UAS ID and a sighting key with the same text apart.
        return if (uas.isNotEmpty()) "uas:$uas" else "key:${sighting.key}"
    }

    /**
     * Whether the craft has stopped calling for help: it reports a status
     * other than 3 and carries no emergency text.
     */
    private fun ended(sighting: Sighting): Boolean {
        // No status is no sign of ending, so the latch holds.
        val status = sighting.payloadStatus ?: return false
        return status != 3 && sighting.payloadEmergencyText == null
    }

    /** What has been heard from a craft within the window. */
    class Heard {
        var declared = false
        var ended = false
        var aircraft: String? = null
        var uas: String? = null
    }

    data class Notice(
        val showDialog: Boolean,
        val body: String,
    ) {
        fun title(): String = LanguageText.text(ROW)
    }

    private companion object {
        const val ROW = "ui.rid.emergency.row"
        const val VOICE = "ui.rid.emergency.voice"
        const val PLAIN = "ui.rid.emergency.plain"
    }
}
