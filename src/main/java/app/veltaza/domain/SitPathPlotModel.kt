package app.veltaza.domain

import kotlin.math.abs

/** Each GNSS mark pinned at the path sample nearest it in time, within [SitPathPlot.PIN_MS]. */
fun SitPathPlot.gnssPins(gnss: List<GnssMark>, path: List<GpsSample>): List<SitPathPlot.GnssPin> {
    val ok = path.filter { PayloadLocation.validCoord(it.lat, it.lon) }
    if (ok.isEmpty()) return emptyList()
    return gnss.mapNotNull { mark ->
        val at = ok.minBy { abs(it.at - mark.at) }
        if (abs(at.at - mark.at) > SitPathPlot.PIN_MS) null else SitPathPlot.GnssPin(mark.at, mark.kind, at.lat, at.lon, mark.confidence, mark.detail)
    }
}

/**
 * The path map of a sit: the phone's [path] with its length, average speed and the duration
 * from [startAt] to [endAt], the radio [dots] and the [gnss] marks pinned on it. A path with
 * fewer than two usable fixes gets the empty hint instead of a map.
 */
fun SitPathPlot.model(
    title: String,
    path: List<GpsSample>,
    dots: List<SitPathPlot.Dot>,
    gnss: List<GnssMark>,
    startAt: Long,
    endAt: Long,
    live: Boolean,
): SitPathPlot.Model {
    val ok = path.filter { PayloadLocation.validCoord(it.lat, it.lon) }
    val length = ok.zipWithNext { a, b -> Geo.meters(a.lat, a.lon, b.lat, b.lon) }.sum()
    val seconds = (endAt - startAt).coerceAtLeast(0L) / 1000.0
    return SitPathPlot.Model(
        samples = ok,
        dots = dots,
        lengthM = length,
        averageSpeed = if (seconds > 0.0) length / seconds else 0.0,
        duration = Sit.fmtDuration(endAt - startAt),
        emptyHint = if (ok.size < 2) LanguageText.text("ui.turn.tag.detections.gps") else null,
        live = live,
        title = title,
        gnss = gnssPins(gnss, ok),
    )
}
