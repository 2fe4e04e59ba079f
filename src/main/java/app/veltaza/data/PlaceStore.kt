package app.veltaza.data

import app.veltaza.domain.Fleet
import app.veltaza.domain.PlaceMemory
import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.Sighting
import app.veltaza.domain.TrackerWatch
import app.veltaza.domain.WatchTarget
import java.io.File
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * On-disk owner of device place memory.
 *
 * The place rules live in [PlaceMemory]; this class adds only the file IO,
 * the pruning, the record cap and the gates over the user's own devices.
 *
 * Writes go to disk only when marked dirty; [startFlusher] flushes the store
 * on a fixed interval.
 */
class PlaceStore(private val file: File) {

    @Serializable
    data class PlaceFile(
        val format: String = "veltaza-places",
        val records: List<PlaceMemory.Record> = emptyList(),
        /** The remembered tracker set. Empty with [trackerSeenKnown] false
         * means no set has been stored yet. */
        val trackerSeen: Set<String> = emptySet(),
        val trackerSeenKnown: Boolean = false,
    )

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = false }
    private val lock = Any()
    private val records = HashMap<String, PlaceMemory.Record>()

    /** Bumped under [lock] whenever the record set changes; [multiPlaceKeys]
     * reuses its cached keys while this, the minute and the own-key set
     * stay the same. */
    private var generation = 0 // guarded by lock
    private var cacheGen = -1 // guarded by lock
    private var cacheMinute = Long.MIN_VALUE // guarded by lock
    private var cacheMine = 0 // guarded by lock
    private var cacheKeys: Set<String> = emptySet() // guarded by lock
    private var dirty = false // guarded by lock

    private var trackerSeen: Set<String> = emptySet() // guarded by lock
    private var trackerSeenKnown = false // guarded by lock

    /** Load the file. An absent or unreadable file leaves the store as it
     * is. Expired records are pruned on read. */
    fun load() {
        val text = runCatching { file.readText() }.getOrNull() ?: return
        val parsed = runCatching { json.decodeFromString<PlaceFile>(text) }.getOrNull() ?: return
        val now = System.currentTimeMillis()
        synchronized(lock) {
            // Records are replaced only after the file has been read and parsed. An absent or
            // unparsable file returns earlier and leaves the store as it is.
            records.clear()
            parsed.records.forEach { r ->
                val pruned = PlaceMemory.prune(r, now) ?: return@forEach
                records[pruned.id] = pruned
            }
            trim(now)
            if (parsed.trackerSeenKnown) {
                trackerSeen = parsed.trackerSeen
                trackerSeenKnown = true
            } else {
                // No stored tracker set: adopt the tracker records already
                // heard at two or more places, and mark the store for writing.
                trackerSeen = records.values
                    .filter { it.id.startsWith("ble:") && PlaceMemory.placeCount(it, now) >= 2 }
                    .map { it.id }
                    .toSet()
                trackerSeenKnown = true
                dirty = true
            }
            // The generation is bumped unconditionally, so a later multiPlaceKeys() call never
            // reuses keys computed before the load.
            generation++
        }
    }

    /** Periodic flusher: writes the store every ten seconds; a failed write
     * is ignored here and retried on the next round. */
    fun startFlusher(scope: CoroutineScope) {
        scope.launch {
            // The loop ends only when the scope is cancelled, which delay() observes. The first
            // write comes ten seconds after the start.
            while (true) {
                delay(10_000L)
                runCatching { flush() }
            }
        }
    }

    /**
     * Fold the current tick's heard devices into the record set. Pure
     * decisions live in [PlaceMemory]; this applies them, prunes, trims.
     */
    fun hear(
        devices: List<Sighting>,
        fleets: List<Fleet>,
        watchlist: List<WatchTarget>,
        lat: String?,
        lon: String?,
    ) {
        if (devices.isEmpty()) return
        // The fleet map, labels and own keys are built outside the lock to keep the locked section
        // short.
        val fleetNames = fleets.associate { it.id to it.name }
        val labels = RadioBookmarks.labels(watchlist)
        val mine = RadioBookmarks.mineKeys(watchlist)
        val zone = ZoneId.systemDefault()
        val now = System.currentTimeMillis()
        synchronized(lock) {
            var changed = false
            for (d in devices) {
                val id = PlaceMemory.accept(d, fleetNames, mine) ?: continue
                // A lastSeen of zero or less is treated as unknown, so the time of this call is
                // used instead.
                val heardAt = if (d.lastSeen > 0) d.lastSeen else now
                // The day is taken in the system's local zone, so a change of zone can shift which
                // day a hearing belongs to.
                val day = PlaceMemory.localDate(heardAt, zone).toEpochDay()
                val mates = d.fleetIds.mapNotNull { fleetNames[it] }
                val current = records[id]
                val updated = PlaceMemory.prune(
                    PlaceMemory.note(
                        current,
                        PlaceMemory.Hear(
                            id = id,
                            deviceKey = d.key,
                            at = heardAt,
                            lat = d.latitude,
                            lon = d.longitude,
                            sitId = lat,
                            sitLabel = lon,
                            localDay = day,
                            label = PlaceMemory.heardLabel(d, mates, labels[d.key]),
                        ),
                    ),
                    now,
                )
                // If pruning leaves nothing, any existing record is dropped.
                if (updated == null) {
                    if (current != null) {
                        records.remove(id); changed = true
                    }
                } else if (updated != current) {
                    records[updated.id] = updated; changed = true
                }
            }
            if (changed) {
                trim(now)
                dirty = true
                generation++
            }
        }
    }

    /** Write to disk iff needed. A failed write marks the store dirty again
     * and rethrows. */
    fun flush() {
        val snapshot: PlaceFile
        synchronized(lock) {
            if (!dirty) return
            // Dirty is cleared before the write, outside the lock. A hear() that lands during the
            // write marks the store dirty again, so the next round writes it. A failed write
            // restores the flag in the catch block.
            dirty = false
            snapshot = PlaceFile(
                records = records.values.toList(),
                trackerSeen = trackerSeen,
                trackerSeenKnown = trackerSeenKnown,
            )
        }
        try {
            val text = json.encodeToString(snapshot)
            file.parentFile?.let { if (!it.isDirectory) it.mkdirs() }
            val tmp = File(file.parentFile, file.name + ".tmp")
            tmp.writeText(text)
            // If the rename fails, the text is written straight over the target and the temp file
            // is removed, so the file still ends up with the new contents.
            if (!tmp.renameTo(file)) {
                file.writeText(text); tmp.delete()
            }
        } catch (e: Exception) {
            synchronized(lock) {
                dirty = true
            }
            throw e
        }
    }

    /** The detail lines for one device's record; empty when the device is
     * one of [mineKeys] or has no record. */
    fun linesFor(
        device: Sighting,
        fleets: List<Fleet>,
        mineKeys: Set<String>,
        now: Long,
        withClock: Boolean = false,
        streets: Map<String, String> = emptyMap(),
    ): List<String> {
        val record = recordFor(device, fleets, mineKeys) ?: return emptyList()
        val zone = ZoneId.systemDefault()
        return PlaceMemory.detailLines(record, now, zone, withClock, streets)
    }

    /** The device's places inside the path window as (lat, lon) pairs.
     * Fewer than two places gives an empty list. */
    fun placePoints(
        device: Sighting,
        fleets: List<Fleet>,
        mineKeys: Set<String>,
        now: Long,
    ): List<Pair<Double, Double>> {
        val record = recordFor(device, fleets, mineKeys) ?: return emptyList()
        val places = PlaceMemory.placesInWindow(record, now)
        if (places.size < 2) return emptyList()
        return places.map { it.lat to it.lon }
    }

    private fun recordFor(
        device: Sighting,
        fleets: List<Fleet>,
        mine: Set<String>,
    ): PlaceMemory.Record? {
        if (device.key in mine) return null
        val names = fleets.associate { it.id to it.name }
        // Look up the id hearing would use; otherwise fall back to the
        // first record with the device's key.
        val id = PlaceMemory.accept(device, names, mine)
        return synchronized(lock) {
            // When accept() yields no id, the keyed lookup misses and the first record with a
            // matching deviceKey is used.
            records[id] ?: records.values.firstOrNull { it.deviceKey == device.key }
        }
    }

    /**
     * Builds tracker rows from the `ble:` records and returns the notices
     * [TrackerWatch.places] reports as fresh. A changed seen set is stored
     * and marked for writing.
     */
    fun trackerPlaces(flagTags: Boolean, now: Long, devices: List<Sighting>): List<TrackerWatch.Notice> {
        synchronized(lock) {
            val byKey = devices.associateBy { it.key }
            val rows = records.values.asSequence()
                .filter { it.id.startsWith("ble:") }
                .map { r ->
                    TrackerWatch.PlaceRow(
                        id = r.id,
                        deviceKey = r.deviceKey,
                        name = r.label,
                        mac = r.id.removePrefix("ble:"),
                        rssi = byKey[r.deviceKey]?.rssi ?: Int.MIN_VALUE,
                        count = PlaceMemory.placeCount(r, now),
                        stops = PlaceMemory.placesInWindow(r, now)
                            .map { TrackerWatch.Spot(it.lat, it.lon) },
                    )
                }.toList()
            val result = TrackerWatch.places(trackerSeen, rows, flagTags)
            // An unknown seen set is stored even when the result matches it, so the known flag is
            // always persisted.
            if (!trackerSeenKnown || result.seen != trackerSeen) {
                trackerSeen = result.seen
                trackerSeenKnown = true
                dirty = true
            }
            return result.fresh
        }
    }

    /** Hard cap of 400 records: the least recently heard ones beyond the
     * cap are dropped. */
    private fun trim(now: Long) {
        if (records.size <= 400) return
        records.values.sortedBy { it.lastHeardAt }
            .take(records.size - 400)
            .forEach { r ->
                records.remove(r.id)
            }
    }

    fun multiPlaceKeys(now: Long, mineKeys: Set<String>): Set<String> {
        val minute = now / 60_000L
        val mineHash = mineKeys.hashCode()
        synchronized(lock) {
            // The cache is reused only while the record generation, the minute and the own-key
            // hash all match. Place counts depend on now, so a result can lag by up to a minute.
            // For example, now = 125_000 and now = 179_999 both fall in minute 2.
            if (cacheGen == generation && cacheMinute == minute && cacheMine == mineHash) return cacheKeys
            val keys = HashSet<String>()
            for (r in records.values) {
                if (r.deviceKey !in mineKeys && PlaceMemory.placeCount(r, now) >= 2) keys.add(r.deviceKey)
            }
            cacheGen = generation; cacheMinute = minute; cacheMine = mineHash; cacheKeys = keys
            return keys
        }
    }

    /** Copy of all current records. */
    fun snapshot(): List<PlaceMemory.Record> = synchronized(lock) { records.values.toList() }
}
