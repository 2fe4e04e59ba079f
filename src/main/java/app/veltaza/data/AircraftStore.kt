package app.veltaza.data

import app.veltaza.domain.AircraftHistory
import app.veltaza.domain.Sighting
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * The state holder for the aircraft log. Holds the per-aircraft records in memory — the
 * [records] flow — and persists them to a single JSON file, debounced: [hear] marks the store
 * dirty and a small flusher coroutine writes the file at most every [FLUSH_MS].
 *
 * [load] restores history on startup, dropping records that have been pruned away.
 *
 * Thread-safe: [hear], [load], and [flush] may be called from any thread; the map is guarded by
 * [lock], and [records] is a [StateFlow] for observers.
 */
class AircraftStore(private val file: File) {

    private val json = Json {
        // Unknown keys in older or newer files don't fail decoding; defaults, including the format
        // tag, are left out of the written JSON.
        ignoreUnknownKeys = true; encodeDefaults = false
    }
    private val lock = Any()
    private val byId = HashMap<String, AircraftHistory.Record>()
    private var dirty = false

    private val _records = MutableStateFlow<List<AircraftHistory.Record>>(emptyList())

    /** The tracked aircraft, most-recently-flown first. */
    val records: StateFlow<List<AircraftHistory.Record>> = _records.asStateFlow()

    /** Restore the persisted history from disk and prime [records]. A missing or unreadable file
     *  is ignored rather than failing startup. */
    fun load() {
        // On any read or decode failure the in-memory state is left as it was.
        val text = runCatching { file.readText() }.getOrNull() ?: return
        val loaded = runCatching { json.decodeFromString(AircraftFile.serializer(), text) }.getOrNull() ?: return
        val now = System.currentTimeMillis()
        synchronized(lock) {
            byId.clear()
            loaded.records.forEach { r -> AircraftHistory.prune(r, now)?.let { byId[it.id] = it } }
            trimLocked(now)
            publishLocked()
        }
    }

    /** Start the background flusher: calls [flush] every [FLUSH_MS], ignoring failures. */
    fun startFlusher(scope: CoroutineScope) {
        scope.launch {
            while (true) {
                delay(FLUSH_MS)
                // Failures are swallowed so the loop keeps running; cancellation is thrown from
                // delay, outside runCatching, and ends the loop.
                runCatching { flush() }
            }
        }
    }

    /** Feed one scan's sightings. Each is folded into its aircraft's record (see
     *  [AircraftHistory.note]); when nothing changed the store stays clean. [records] is updated
     *  whenever a record changes. */
    fun hear(devices: List<Sighting>) {
        if (devices.isEmpty()) return
        val now = System.currentTimeMillis()
        synchronized(lock) {
            var touched = false
            for (d in devices) {
                // A lastSeen of zero or less falls back to the scan time.
                val sighting = AircraftHistory.hearOf(d, if (d.lastSeen > 0) d.lastSeen else now) ?: continue
                val merged = AircraftHistory.note(byId[sighting.id], sighting, now)
                if (merged == null) {
                    // No record left for this aircraft — drop any prior copy.
                    if (byId.remove(sighting.id) != null) touched = true
                    continue
                }
                if (byId[sighting.id] != merged) { byId[sighting.id] = merged; touched = true }
            }
            if (touched) {
                trimLocked(now); dirty = true; publishLocked()
            }
        }
    }

    /** Write the current history to disk if anything changed since the last write; no-op when clean.
     *  On failure the dirty mark is restored so a later flush retries. */
    fun flush() {
        // Copy the records and clear dirty under the lock, then write outside it, so hear() is
        // never blocked on disk I/O and any change made during the write marks the store dirty
        // again.
        val snapshot = synchronized(lock) {
            if (!dirty) return
            dirty = false
            byId.values.sortedBy { it.id }
        }
        try {
            val text = json.encodeToString(
                AircraftFile.serializer(), AircraftFile(records = snapshot),
            )
            file.parentFile?.let { if (!it.isDirectory) it.mkdirs() }
            // Write to a temp file and rename it over the target; fall back to a direct write.
            val tmp = File(file.parentFile, "${file.name}.tmp")
            tmp.writeText(text)
            // If the rename fails, write the target directly and remove the temp file.
            if (!tmp.renameTo(file)) {
                file.writeText(text)
                tmp.delete()
            }
        } catch (t: Exception) {
            // Restore dirty so the next flush retries; a hear() in between would have set it
            // anyway.
            synchronized(lock) { dirty = true }
            throw t
        }
    }

    /** Prune every record, drop those pruned away, and cap the log to [MAX_RECORDS], keeping
     *  the most recently flown. Must hold [lock]. */
    private fun trimLocked(now: Long) {
        val stale = ArrayList<String>()
        // Collect ids and remove them after the loop; removing keys while iterating the key set
        // throws ConcurrentModificationException.
        byId.keys.forEach { id ->
            val pruned = AircraftHistory.prune(byId[id], now)
            if (pruned != null) byId[id] = pruned else stale += id
        }
        stale.forEach { byId.remove(it) }
        if (byId.size > MAX_RECORDS) {
            // Records with no passes sort as 0 and are evicted first; with 85 records, the 5 least
            // recently flown are removed.
            byId.values.sortedBy { it.passes.lastOrNull()?.end ?: 0L }
                .take(byId.size - MAX_RECORDS).forEach { byId.remove(it.id) }
        }
    }

    /** Snapshot the records most-recently-flown first and push it to [records]. Must hold [lock]. */
    private fun publishLocked() {
        _records.value = byId.values.sortedByDescending { it.passes.lastOrNull()?.end ?: 0L }
    }

    private companion object {
        const val FLUSH_MS = 10_000L
        const val MAX_RECORDS = 80
    }
}
