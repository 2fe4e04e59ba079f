/*
 * Turns GNSS interference state, an optional notice plus live detections, into a zone for a TAK
 * map. plan uses growing to decide whether the zone still extends, then closes the open track,
 * opens one keyed by an episode start, or stretches its end to the current fix. plot shapes the
 * start-to-end span, and remarks and line pick the text. The returned track must be passed back on
 * the next call, because its sent fields throttle sends.
 */
package app.veltaza.domain

object TakGnss {

    // Pin inside this; beyond it grows into an ellipse.
    const val SPAN_PIN_M = 100.0

    const val CALLOUT = "Possible GNSS interference"

    fun line(
        mode: TakGnssSend,
        notice: GnssNotice?,
        lives: List<GnssLive>,
    ): String? {
        val post = notice?.takeIf { !it.ended }?.line?.takeIf { it.isNotBlank() }
        // Line of a notice that has already ended.
        val ended = notice?.takeIf { it.ended }?.line?.takeIf { it.isNotBlank() }
        val live = lives.takeIf { it.isNotEmpty() }?.let { group ->
            GnssCopy.banner(group.map { it.kind }.toSet(), group.maxOf { it.confidence })
        }
        // Example: in RED_LINE mode with only an ended notice, its line is returned, while ANY
        // mode instead falls back to the live banner.
        return when (mode) {
            TakGnssSend.OFF -> null
            TakGnssSend.ALERT -> post
            TakGnssSend.RED_LINE -> post ?: ended
            TakGnssSend.ANY -> post ?: live
        }
    }

    fun plot(lat1: Double, lon1: Double, lat2: Double, lon2: Double): TakGnssPlot {
        val span = Geo.meters(lat1, lon1, lat2, lon2)
        // Under 100 m this is a pin at the first point. A 300 m span becomes an ellipse at the
        // midpoint with 150 m and 75 m semi-axes, turned to the bearing from the first point to
        // the second.
        if (span < SPAN_PIN_M) return TakGnssPlot(pin = true, lat1, lon1)
        val (cLat, cLon) = Geo.midpoint(lat1, lon1, lat2, lon2)
        return TakGnssPlot(
            pin = false,
            lat = cLat,
            lon = cLon,
            semiMajorM = span / 2.0,
            semiMinorM = span / 4.0,
            angleDeg = Geo.bearingDegrees(lat1, lon1, lat2, lon2),
        )
    }

    fun growing(mode: TakGnssSend, notice: GnssNotice?, lives: List<GnssLive>): Boolean {
        if (mode == TakGnssSend.OFF || notice?.ended == true) return false
        // isNullOrBlank is true for a null notice, so this passes only for a non-blank line, in
        // any mode but OFF.
        if (!notice?.line.isNullOrBlank()) return true
        return mode == TakGnssSend.ANY && lives.isNotEmpty()
    }

    fun remarks(notice: GnssNotice?, lives: List<GnssLive>): String {
        val what = notice?.line?.trim()
            ?.takeIf { it.isNotBlank() }
            ?: lives.takeIf { it.isNotEmpty() }
                ?.let { group ->
                    GnssCopy.banner(group.map { it.kind }.toSet(), group.maxOf { it.confidence })
                }
            ?: CALLOUT
        return "$what\nWhere this phone was. Not the source."
    }

    fun plan(
        track: TakGnssTrack?,
        mode: TakGnssSend,
        notice: GnssNotice?,
        lives: List<GnssLive>,
        lat: Double?,
        lon: Double?,
        nowMs: Long,
        hold: TakGnssHold,
        tag: String,
        configured: Boolean = track != null,
    ): TakGnssAction {
        if (mode == TakGnssSend.OFF) return TakGnssAction(clearAll = configured)
        val going = growing(mode, notice, lives)

        // When the zone stops growing, an open track is closed once and its final shape is sent,
        // with its end recorded as sent. Later calls return the closed track unchanged.
        if (!going) {
            if (track == null || !track.open) return TakGnssAction(track = track)
            val frozen = plot(track.startLat, track.startLon, track.endLat, track.endLon)
            return TakGnssAction(
                track = track.copy(open = false, lastSentAt = nowMs, sentEndLat = track.endLat, sentEndLon = track.endLon, sentPin = frozen.pin),
                plot = frozen,
                remarks = remarks(notice, lives),
                staleMs = hold.staleMs(),
                send = true,
            )
        }

        if (lat == null || lon == null) return TakGnssAction(track = track)

        // The episode start is the earliest positive live start time, else the open track's key,
        // else now. It also seeds the uid of a new track.
        val start = lives.filter { it.startedWall > 0L }.minOfOrNull { it.startedWall }
            ?: track?.takeIf { it.open }?.episodeKey
            ?: nowMs

        // A different episode key starts a new zone; the open one is closed first.
        if (track != null && track.open && track.episodeKey != start) {
            // The current fix is not applied here. Because the track is now closed, the next call
            // opens the new one.
            val frozen = plot(track.startLat, track.startLon, track.endLat, track.endLon)
            return TakGnssAction(
                track = track.copy(open = false, lastSentAt = nowMs, sentPin = frozen.pin),
                plot = frozen,
                remarks = remarks(notice, lives),
                staleMs = hold.staleMs(),
                send = true,
            )
        }

        val widened = if (track != null && track.open) {
            track.copy(endLat = lat, endLon = lon)
        } else {
            // A new track starts and ends at the same fix, so its first plot is a pin.
            TakGnssTrack(TakInstall.gnssUid(tag, start.toString()), start, lat, lon, lat, lon, open = true)
        }

        val drawn = plot(widened.startLat, widened.startLon, widened.endLat, widened.endLon)
        // Forces a send when the last sent shape was a pin and the span now draws an ellipse.
        val pinFlip = widened.lastSentAt != 0L && widened.sentPin && !drawn.pin
        // Move at once (30 m), grow on a 10 s beat.
        val moved = Geo.meters(widened.sentEndLat, widened.sentEndLon, lat, lon) >= 30.0
        val beat = widened.lastSentAt == 0L || nowMs - widened.lastSentAt >= 10_000L
        val send = pinFlip || moved || beat

        // Sent fields change only on a send, so the 30 m test measures from the last sent end, not
        // from the last call.
        val next = if (send) {
            widened.copy(lastSentAt = nowMs, sentEndLat = lat, sentEndLon = lon, sentPin = drawn.pin)
        } else {
            widened
        }
        return TakGnssAction(
            track = next,
            plot = if (send) drawn else null,
            remarks = remarks(notice, lives),
            staleMs = hold.staleMs(),
            send = send,
        )
    }
}
