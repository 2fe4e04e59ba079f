package app.veltaza.domain

/**
 * Decides which nearby sensor to voice. A sensor is voiced once per approach: after it has been
 * voiced it stays quiet until it is more than 1 km away (or leaves the nearby set), and then it
 * re-arms.
 */
class FlockLatch {
    /** Sensors that have warned the user and not yet been re-armed by pulling away. */
    private val quiet = HashSet<Long>()

    fun clear() = quiet.clear()

    /**
     * The nearest sensor within 1 km that is not quiet and that [FlockApproach] classifies as an
     * approach, together with every other sensor that is not quiet within [radius] of it when
     * [radius] is positive. All of them become quiet. Null when there is no such sensor.
     */
    fun consider(
        userLat: Double,
        userLon: Double,
        headingDeg: Double,
        bearingDeg: Double?,
        nearby: List<FlockCamera>,
        radius: Double = 0.0,
    ): FlockSpeak? {
        val seen = HashSet<Long>()
        var pick: FlockCamera? = null
        var pickDist = Double.MAX_VALUE
        var pickLooking = false
        for (c in nearby) {
            val d = Geo.meters(userLat, userLon, c.lat, c.lon)
            if (d > 1_000.0) continue // out of range
            // Every sensor within 1 km is recorded, even a quiet one or one that is not an
            // approach. A voiced sensor therefore stays quiet until it leaves that range.
            seen.add(c.key)
            if (c.key in quiet) continue
            val kind = FlockApproach.classify(userLat, userLon, headingDeg, bearingDeg, c.lat, c.lon,
                c.facings) ?: continue
            // With a strict comparison, a tie keeps the sensor listed first.
            if (d < pickDist) {
                pickDist = d; pick = c
                pickLooking = kind == FlockApproach.Kind.LOOKING
            }
        }
        // Sensors no longer within range re-arm.
        quiet.retainAll(seen)
        val hit = pick ?: return null
        val group = ArrayList<FlockCamera>()
        group.add(hit); quiet.add(hit.key)
        // The radius is measured from the chosen sensor, not the user. Grouped sensors become
        // quiet without being classified as approaches.
        if (radius > 0.0) for (c in nearby) if (c.key != hit.key && c.key !in quiet &&
            Geo.meters(hit.lat, hit.lon, c.lat, c.lon) <= radius) {
            quiet.add(c.key); group.add(c)
        }
        return FlockSpeak(FlockHit(hit.key, pickLooking, hit.flock, hit.brand, hit.kind), group)
    }
}
