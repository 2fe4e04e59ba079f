/*
 * Rules for offline map packs that turn raw pack metadata into decisions or safe display text. The
 * format, zoom, bounds and row helpers each normalise their input, clamp or check it, then return
 * a refusal, a kind, a zoom choice, a row or null. They share no state, so calls can come in any
 * order. Any text shown to a person goes through plainLabel, which fileLabel and plainCredit use.
 */
package app.veltaza.domain

import java.util.Locale

/**
 * Pure rules for offline map packs: id shape, size labels, tile formats, zoom ranges, bounds
 * and the cleaning of text that comes out of a pack.
 */
object OfflineMapRules {

    /** Byte ceiling for a single tile. */
    const val MAX_TILE_BYTES = 2_000_000

    /** Pixel ceiling for a single tile. */
    const val MAX_TILE_PX = 2048

    /** How many levels past the source's max zoom [zoom] still hands out tiles for. */
    const val OVERZOOM = 2

    /**
     * True when [id] is 32 lowercase hex chars and nothing else. The id ends up as a directory
     * name, so anything else must be refused before it is used.
     */
    fun validId(id: String): Boolean = idShape.matches(id)

    /**
     * Uppercase hex or any other length fails, so "ABC…" is refused, not lowercased.
     */
    private val idShape = Regex("^[0-9a-f]{32}$")

    /**
     * A byte count as a person reads it in a settings row -- "411.2 MB", not "431200000".
     * Negative counts read as 0 B.
     */
    fun sizeLabel(bytes: Long): String {
        // Locale.US keeps the decimal point a dot on every device. Example: 431200000 bytes is
        // 421093.75 KB, which is 411.22 MB, so the label is "411.2 MB".
        val b = bytes.coerceAtLeast(0)
        if (b < 1024) return "$b B"
        val kb = b / 1024.0
        if (kb < 1024) return "%.1f KB".format(Locale.US, kb)
        val mb = kb / 1024.0
        if (mb < 1024) return "%.1f MB".format(Locale.US, mb)
        return "%.1f GB".format(Locale.US, mb / 1024.0)
    }

    /**
     * Why a tile format cannot be used, or null when it is a raster format that can.
     */
    fun refusalForFormat(format: String?): OfflineMapRefusal? = when (kindRead(format)) {
        // A missing or blank format means the pack is not read as a map at all, which is a
        // different refusal from an unknown format.
        FormatRead.Raster -> null
        FormatRead.Vector -> OfflineMapRefusal.VECTOR
        FormatRead.Other -> OfflineMapRefusal.FORMAT
        FormatRead.Missing -> OfflineMapRefusal.NOT_MAP
    }

    /**
     * The raster kind a tile format names, or null when the format is a vector, missing or
     * unknown.
     */
    fun kind(format: String?): OfflineMapKind? = when (kindRead(format)) {
        // rasterKind only sees formats already found in RASTER_FORMATS, so its PNG fallback is
        // reached only by "png" or "image/png".
        FormatRead.Raster -> rasterKind(format)
        FormatRead.Vector, FormatRead.Missing, FormatRead.Other -> null
    }

    private fun kindRead(format: String?): FormatRead {
        // Null, empty and whitespace-only all become Missing. Both sets hold only lowercase
        // entries, so the lowercasing here is what lets "PNG" or "Image/JPEG" match.
        val f = format?.trim()?.lowercase(Locale.ROOT).orEmpty()
        if (f.isEmpty()) return FormatRead.Missing
        if (f in VECTOR_FORMATS) return FormatRead.Vector
        if (f in RASTER_FORMATS) return FormatRead.Raster
        return FormatRead.Other
    }

    private fun rasterKind(format: String?): OfflineMapKind = when (
        format?.trim()?.lowercase(Locale.ROOT)
    ) {
        "image/jpeg", "image/jpg", "jpg", "jpeg" -> OfflineMapKind.JPG
        "image/webp", "webp" -> OfflineMapKind.WEBP
        else -> OfflineMapKind.PNG
    }

    /**
     * The stored row for slippy row [y] at zoom [z]. With [webTopRows] the row counts from the
     * top and is kept as is; otherwise it is flipped to count from the bottom (TMS).
     * [z] is clamped to 0..22 and [y] to the rows that zoom has.
     */
    fun tmsRow(z: Int, y: Int, webTopRows: Boolean): Int {
        // Capping z at 22 keeps the shift well inside Int. Example: at z=3, depth is 7, so slippy
        // row 2 is stored as TMS row 5.
        val depth = (1 shl z.coerceIn(0, 22)) - 1
        val auto = y.coerceIn(0, depth)
        return if (webTopRows) auto else depth - auto
    }

    /**
     * The zoom to actually walk, given what was asked for and the source's [min]..[max] range.
     * Below the floor it is [OfflineZoom.ZoomIn]; more than [OVERZOOM] levels past the ceiling,
     * or with an empty range, it is [OfflineZoom.None].
     */
    fun zoom(requested: Int, min: Int, max: Int): OfflineZoom {
        // The bounds are clamped before they are compared, so a max of 30 acts as 22. Example:
        // with min 5 and max 14, a request of 16 gives Tiles(16), 17 gives None and 3 gives
        // ZoomIn.
        val lo = min.coerceIn(0, 22)
        val hi = max.coerceIn(0, 22)
        if (hi < lo) return OfflineZoom.None
        return when {
            requested < lo -> OfflineZoom.ZoomIn
            requested > hi + OVERZOOM -> OfflineZoom.None
            else -> OfflineZoom.Tiles(requested.coerceIn(lo, hi + OVERZOOM))
        }
    }

    /**
     * Reads a four-number, comma separated bounds string into a box, refusing anything that is
     * not a usable, non-empty range inside -180..180 / -90..90.
     */
    fun bounds(raw: String?): OfflineMapBounds? {
        if (raw.isNullOrBlank()) return null
        val parts = raw.split(',')
        if (parts.size != 4) return null
        // map is inline, so this return leaves bounds itself. One non-numeric part makes the whole
        // result null.
        val n = parts.map { it.trim().toDoubleOrNull() ?: return null }
        val box = OfflineMapBounds(n[0], n[1], n[2], n[3])
        // Strict comparison refuses a zero-width or zero-height box. It also refuses a box whose
        // east is less than its west, such as one crossing the 180° line.
        if (box.north <= box.south || box.east <= box.west) return null
        if (box.west < -180 || box.east > 180 || box.south < -90 || box.north > 90) return null
        return box
    }

    /**
     * The last path segment of [raw] (after '/' or '\'), cleaned by [plainLabel] and cut to
     * 80 chars.
     */
    fun fileLabel(raw: String?): String {
        // Both separators are cut, so "C:\maps\alps.mbtiles" and "maps/alps.mbtiles" both give
        // "alps.mbtiles".
        val base = raw.orEmpty().substringAfterLast('/').substringAfterLast('\\')
        return plainLabel(base, 80)
    }

    /**
     * Text from any source, made safe to show: line breaks, tabs and slashes become spaces,
     * control characters and bidi/format marks are dropped, whitespace runs collapse, and the
     * result is trimmed and cut to [max] chars.
     */
    fun plainLabel(raw: String, max: Int): String {
        val cleaned = StringBuilder()
        for (char in raw) {
            when {
                char == '\n' || char == '\r' || char == '\t' -> cleaned.append(' ')
                // Slashes are turned into spaces, so the label cannot read as a path.
                char == '/' || char == '\\' -> cleaned.append(' ')
                // Newline, carriage return and tab were already turned into spaces above, so this
                // drops only the remaining C0 controls.
                char < ' ' -> Unit
                // Embedding and override marks, isolates, LRM/RLM and the BOM are dropped because
                // they can reorder or hide the text as displayed.
                char in '\u202A'..'\u202E' -> Unit
                char in '\u2066'..'\u2069' -> Unit
                char == '\u200E' || char == '\u200F' -> Unit
                char == '\uFEFF' -> Unit
                else -> cleaned.append(char)
            }
        }
        // Collapsing runs of whitespace first and trimming before take keeps the cap for real
        // characters. A negative max gives an empty string.
        return cleaned.toString().replace(Regex("\\s+"), " ").trim().take(max.coerceAtLeast(0))
    }

    /**
     * Attribution text as plain text: every tag is stripped, a few common entities are decoded,
     * and the result goes through [plainLabel] with a 240 char cap.
     */
    fun plainCredit(raw: String): String {
        // Tags become spaces, not nothing, so "a<br>b" reads "a b". Entities are decoded after the
        // tags are stripped, so an encoded "&lt;b&gt;" stays as visible text.
        val swept = Regex("<[^>]*>").replace(raw, " ")
        return plainLabel(
            swept
                .replace("&amp;", "&")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&apos;", "'")
                .replace("&nbsp;", " "),
            240,
        )
    }

    /** What the format field decided, before it became an [OfflineMapKind]. */
    enum class FormatRead { Raster, Vector, Other, Missing }

    private val RASTER_FORMATS = setOf(
        "png", "jpg", "jpeg", "webp", "image/png", "image/jpeg", "image/jpg", "image/webp",
    )

    private val VECTOR_FORMATS = setOf(
        "pbf", "mvt", "application/x-protobuf", "application/vnd.mapbox-vector-tile",
    )
}
