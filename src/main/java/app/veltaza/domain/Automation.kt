/*
 * Turns the command strings other apps send into actions, checks whether they may run, and reads
 * the format and radio-filter values that come with them. refusal relies on action to reject
 * unknown commands before it checks permission. format and allowsLog together decide whether a
 * requested export fits a log or only a single sit. status renders the reply as key=value lines,
 * and watchedOnAir and formatName supply its watching and format text.
 */
package app.veltaza.domain

import java.util.Locale

/**
 * Commands other apps can send Veltaza, and the text written back to them.
 */
object Automation {
    /**
     * Each action string maps to exactly one Action in action(), so a new command needs both a
     * constant and a branch there; without the branch, refusal reports it as unknown.
     */
    const val CLOSE = "app.veltaza.CLOSE"
    const val START_SCAN = "app.veltaza.START_SCAN"
    const val STOP_SCAN = "app.veltaza.STOP_SCAN"
    const val SCAN_STATUS = "app.veltaza.SCAN_STATUS"
    const val START_SIT = "app.veltaza.START_SIT"
    const val STOP_SIT = "app.veltaza.STOP_SIT"
    const val EXPORT_SIT = "app.veltaza.EXPORT_SIT"
    const val EXPORT_LOG = "app.veltaza.EXPORT_LOG"

    /**
     * Keys for the extra values; the values they carry go through format and radios, which
     * tolerate case, spaces and missing values.
     */
    const val EXTRA_FORMAT = "app.veltaza.extra.FORMAT"
    const val EXTRA_NAME = "app.veltaza.extra.NAME"
    const val EXTRA_RADIOS = "app.veltaza.extra.RADIOS"

    /**
     * Fixed reply texts; refusal returns the first two, and the rest describe why a sit or export
     * command could not finish.
     */
    const val UNKNOWN_ACTION = "Unknown action."
    const val NOT_ALLOWED = "Other apps are not allowed. Turn on Let other apps control Veltaza in Settings."
    const val SCREEN_STAYED = "The screen stayed open."
    const val ALREADY_OPEN = "A sit is already open."
    const val NONE_OPEN = "No sit is open."
    const val NONE_SAVED = "No saved sit."
    const val SIT_FORMAT = "That format is for a sit."
    const val UNKNOWN_FORMAT = "Unknown format."
    const val NO_LOG_GPS = "No GPS-tagged radios in the log."
    const val NONE_OTHER = "No other radios in this file."

    enum class Action {
        CLOSE,
        START_SCAN,
        STOP_SCAN,
        SCAN_STATUS,
        START_SIT,
        STOP_SIT,
        EXPORT_SIT,
        EXPORT_LOG,
    }

    /**
     * When only ended is given, file and format stay empty strings.
     */
    data class ClosedSit(val ended: Boolean, val file: String = "", val format: String = "")

    /**
     * Why an action may not run, or null when it may. An unknown action is reported before
     * anything else.
     */
    fun refusal(allowed: Boolean, action: String?): String? {
        /**
         * The order matters: refusal(false, "x") returns "Unknown action." rather than the
         * permission text, because the unknown check runs first.
         */
        if (action(action) == null) return UNKNOWN_ACTION
        if (!allowed) return NOT_ALLOWED
        return null
    }

    /** The action a broadcast named, or null when it names none we understand. */
    fun action(action: String?): Action? =
        when (action) {
            CLOSE -> Action.CLOSE
            START_SCAN -> Action.START_SCAN
            STOP_SCAN -> Action.STOP_SCAN
            SCAN_STATUS -> Action.SCAN_STATUS
            START_SIT -> Action.START_SIT
            STOP_SIT -> Action.STOP_SIT
            EXPORT_SIT -> Action.EXPORT_SIT
            EXPORT_LOG -> Action.EXPORT_LOG
            else -> null
        }

    /**
     * The format a command named; case and surrounding spaces do not matter, and a blank one
     * means CSV. Null for anything else.
     */
    fun format(value: String?): LogExportKind? =
        when (value?.trim()?.lowercase(Locale.US).orEmpty()) {
            "", "csv" -> LogExportKind.LOG_CSV
            "json", "jsonl", "json lines" -> LogExportKind.LOG_JSONL
            "gpx" -> LogExportKind.GPX
            "kml" -> LogExportKind.KML
            "wigle" -> LogExportKind.WIGLE
            "geojson" -> LogExportKind.GEOJSON
            "atak" -> LogExportKind.ATAK
            "collection" -> LogExportKind.COLLECTION
            else -> null
        }

    /** Whether a format belongs to a log rather than one sit. */
    fun allowsLog(kind: LogExportKind): Boolean =
        kind != LogExportKind.GEOJSON && kind != LogExportKind.ATAK && kind != LogExportKind.COLLECTION

    /** The filter a command named, and both when it names none or one it does not know. */
    fun radios(value: String?): LogExportRadios =
        when (value?.trim()?.lowercase(Locale.US)) {
            "ble", "bluetooth" -> LogExportRadios.BLE
            "wifi", "wi-fi" -> LogExportRadios.WIFI
            else -> LogExportRadios.BOTH
        }

    /**
     * The save a command names when it gives no name: the newest closed one. Null when nothing
     * has been saved.
     */
    fun newestSaved(closed: List<SitSummary>): SitSummary? =
        closed.filter { !it.open }.maxWithOrNull(compareBy<SitSummary> { it.endAt }.thenBy { it.name })

    // Every field is written as plain key=value text, one per line; line breaks inside a value
    // become spaces so each value stays on its own line.
    data class Status(
        val ok: Boolean,
        val action: String,
        val scanning: Boolean,
        val sit: String = "",
        val saved: String = "",
        val file: String = "",
        val format: String = "",
        val watching: String = "none",
        val error: String = "",
    )

    /**
     * Lines always come in this order, each ending with a line break; the string fields pass
     * through oneLine, so a sit of "a\nb" is written as "sit=a b".
     */
    fun status(fields: Status): String =
        buildString {
            appendLine("ok=${fields.ok}")
            appendLine("action=${fields.action}")
            appendLine("scanning=${fields.scanning}")
            appendLine("sit=${oneLine(fields.sit)}")
            appendLine("saved=${oneLine(fields.saved)}")
            appendLine("file=${oneLine(fields.file)}")
            appendLine("format=${oneLine(fields.format)}")
            appendLine("watching=${oneLine(fields.watching)}")
            appendLine("error=${oneLine(fields.error)}")
        }

    /**
     * The names of the watched fleets with a radio on air now, sorted and without repeats, or
     * "none".
     */
    fun watchedOnAir(
        devices: List<Sighting>,
        watchlist: List<WatchTarget>,
        fleets: List<Fleet>,
    ): String {
        // Only sightings in these fleet ids count; the watchlist is reduced to a set of ids here.
        val watched = RadioBookmarks.watchedFleetIds(watchlist)
        // associate keeps the last name when two fleets share an id.
        val labels = fleets.associate { it.id to it.name }
        // Gone sightings are skipped, and ids that are unwatched or have no named fleet drop out.
        // distinct lists a fleet once even when several radios are in it, and the case-insensitive
        // sort turns "beta", "Alpha" into "Alpha, beta".
        val active =
            devices
                .asSequence()
                .filter { !it.gone }
                .flatMap { it.fleetIds.asSequence() }
                .filter { it in watched }
                .mapNotNull { labels[it] }
                .distinct()
                .sortedWith(String.CASE_INSENSITIVE_ORDER)
                .toList()
        // "none" matches the default for Status.watching, so a reply with nothing on air looks the
        // same either way.
        return if (active.isEmpty()) "none" else active.joinToString(", ")
    }

    /** The format to share a sit in after a close, or null when the sit did not end. */
    fun sitExportOnClose(ended: Boolean, preference: String?): LogExportKind? =
        if (!ended) null else LogExportKind.fromSaved(preference.orEmpty(), true)

    /**
     * Every name here parses back to the same kind through format, so format(formatName(k)) == k.
     * The when has no else, so adding a LogExportKind will not compile until it gets a name here.
     */
    fun formatName(kind: LogExportKind): String =
        when (kind) {
            LogExportKind.LOG_CSV -> "csv"
            LogExportKind.LOG_JSONL -> "jsonl"
            LogExportKind.GPX -> "gpx"
            LogExportKind.KML -> "kml"
            LogExportKind.WIGLE -> "wigle"
            LogExportKind.GEOJSON -> "geojson"
            LogExportKind.ATAK -> "atak"
            LogExportKind.COLLECTION -> "collection"
        }

    /**
     * Each character is replaced on its own, so "a\r\nb" becomes "a  b" with two spaces.
     */
    private fun oneLine(value: String): String = value.replace('\n', ' ').replace('\r', ' ')

    /**
     * Scanning resumes after a restart only when it was running before and is still permitted;
     * either being false keeps it off.
     */
    fun scanAfterBoot(permitted: Boolean, wasScanning: Boolean): Boolean =
        permitted && wasScanning
}
