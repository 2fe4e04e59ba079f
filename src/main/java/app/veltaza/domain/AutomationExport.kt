package app.veltaza.domain

import java.util.UUID

/**
 * The rules behind every on-demand export, with no Context and no
 * file: [kind] goes in, bytes come out.
 *
 * Caller-held state (callsign, payload tag, the GNSS reading) is
 * passed in. Failures come back as a plain-English sentence, thrown
 * as [IllegalStateException].
 */
object AutomationExport {

    /**
     * One export. [omitKeys] drops those radios' sightings from a sit;
     * a collection file does not use it.
     */
    fun sitBytes(
        kind: LogExportKind,
        devices: List<Sighting>,
        path: List<GpsSample>,
        gnss: List<GnssMark>,
        fleets: List<Fleet>,
        watchlist: List<WatchTarget>,
        radios: LogExportRadios,
        versionName: String,
        deviceInfo: String,
        now: Long,
        tag: String,
        callsign: String,
        sitName: String,
        collection: List<CollectionSpan> = emptyList(),
        from: Long = 0L,
        to: Long = now,
        omitKeys: Set<String> = emptySet(),
    ): ByteArray {
        if (kind == LogExportKind.COLLECTION) {
            return CollectionHealth.jsonl(collection, from, to).toByteArray(Charsets.UTF_8)
        }

        val mine = if (omitKeys.isEmpty()) devices else devices.filter { it.key !in omitKeys }

        if (kind == LogExportKind.ATAK) {
            return SitTakPackage.zip(
                SitTakPackage.pack(mine, radios, path, gnss, fleets, watchlist, now, tag, callsign)
                    ?: throw IllegalStateException(nothingLeftToSend(kind, devices, mine, radios)),
                UUID.randomUUID().toString(), sitName, now,
            )
        }

        val text = sitText(
            kind, mine, path, fleets, watchlist, radios,
            versionName, deviceInfo, sitName,
        ) { nothingLeftToSend(kind, devices, mine, radios) }
        return text.toByteArray(Charsets.UTF_8)
    }

    /**
     * Drop the [omitKeys] rows from the radios log. A log that had
     * radios but loses all of them is refused.
     */
    fun logRadios(pins: List<LogRadio>, omitKeys: Set<String>): List<LogRadio> {
        if (omitKeys.isEmpty()) return pins
        val kept = pins.filter { it.key !in omitKeys }
        // An empty log stays a valid empty file; a log that HAD radios
        // and lost them all gets the same refusal the sit path gives.
        if (kept.isEmpty() && pins.isNotEmpty()) {
            throw IllegalStateException("No other radios in this file.")
        }
        return kept
    }

    /**
     * The radios log in a map format: only the radios that carry a
     * position are drawn.
     */
    fun logMapText(
        kind: LogExportKind, pins: List<LogRadio>, versionName: String, deviceInfo: String,
    ): String {
        val format = GeoExport.formatOf(kind) ?: error("That format is for a sit.")
        val points = pins.filter { it.hasPosition }
        if (points.isEmpty()) throw IllegalStateException("No GPS-tagged radios in the log.")
        return GeoExport.render(
            kind = format, radios = points, precise = emptyMap(),
            version = versionName, generatedBy = deviceInfo,
        )
    }

    /** The shared sit route: CSV / NDJSON / map formats, with the
     *  empty-file refusal. [nothingLeftToSend] is a thunk because the
     *  ATAK packer shares its "nothing to send" sentence. */
    private fun sitText(
        kind: LogExportKind,
        sightings: List<Sighting>,
        samples: List<GpsSample>,
        fleets: List<Fleet>,
        targets: List<WatchTarget>,
        radios: LogExportRadios,
        version: String,
        generatedBy: String,
        sitName: String,
        nothingLeftToSend: () -> String,
    ): String {
        val labels = RadioBookmarks.labels(targets)
        val notes = RadioBookmarks.notes(targets)
        val mine = RadioBookmarks.mineKeys(targets)
        val interesting = sightings.filter { attentionNotes(it, fleets).isNotEmpty() }.map { it.key }.toSet()
        if (kind == LogExportKind.LOG_CSV || kind == LogExportKind.LOG_JSONL) {
            if (SitExport.rows(sightings, radios).isEmpty()) throw IllegalStateException(nothingLeftToSend())
            return if (kind == LogExportKind.LOG_CSV) {
                SitExport.csv(sightings, radios, labels, notes, interesting, fleets, mine)
            } else {
                SitExport.jsonl(sightings, radios, labels, notes, interesting, fleets, mine)
            }
        }
        val mapRadios = SitExport.mapRadios(sightings, radios)
        if (mapRadios.isEmpty()) throw IllegalStateException(nothingLeftToSend())
        val format = GeoExport.formatOf(kind) ?: throw IllegalStateException("Unknown format.")
        return GeoExport.render(
            kind = format, radios = mapRadios, precise = emptyMap(),
            version = version, generatedBy = generatedBy, labels = labels, notes = notes,
            path = samples, name = sitName,
        )
    }

    /** The refusal when a sit has nothing to send, phrased for the
     *  kind the user chose. kind here is never COLLECTION: the caller
     *  branches first. */
    private fun nothingLeftToSend(
        kind: LogExportKind, sightings: List<Sighting>, mine: List<Sighting>, radios: LogExportRadios,
    ): String {
        val beforeFilter = SitExport.rows(sightings, radios)
        // The filter ate REAL radios — say so, rather than blaming
        // the format.
        if (beforeFilter.isNotEmpty() && SitExport.rows(mine, radios).isEmpty()) {
            return "No other radios in this file."
        }
        return SitExport.emptyHint(kind, radios)
    }
}
