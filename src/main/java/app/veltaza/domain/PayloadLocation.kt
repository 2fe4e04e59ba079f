package app.veltaza.domain

/**
 * A position a Remote ID payload advertised: the aircraft's own fix, the operator (or takeoff)
 * position with its declared location type, the id text and CTA label shown beside it, course and
 * speed. Every field is optional, since each message carries only part of it.
 */
data class PayloadLocation(
    val lat: Double? = null,
    val lon: Double? = null,
    /** Altitude in metres. */
    val alt: Double? = null,
    val opLat: Double? = null,
    val opLon: Double? = null,
    /** The declared operator location type; see [OperatorLoc]. */
    val opLocType: Int? = null,
    val idText: String? = null,
    val cta: String? = null,
    /** Course over ground, 0..359 degrees. */
    val headingDeg: Double? = null,
    val speedMps: Double? = null,
    /** The operator position is where the aircraft took off. */
    val takeoffAtOperator: Boolean = false,
) {
    /**
     * This location with each gap filled from [older], so values heard in earlier messages stay
     * until a newer one replaces them. Coordinates move as pairs, so a latitude from one message
     * never meets a longitude from another.
     */
    fun mergeSticky(older: PayloadLocation): PayloadLocation {
        val here = validCoord(lat, lon)
        val op = validCoord(opLat, opLon)
        return PayloadLocation(
            lat = if (here) lat else older.lat,
            lon = if (here) lon else older.lon,
            alt = alt ?: older.alt,
            opLat = if (op) opLat else older.opLat,
            opLon = if (op) opLon else older.opLon,
            opLocType = if (op) opLocType else older.opLocType,
            idText = idText ?: older.idText,
            cta = cta ?: older.cta,
            headingDeg = headingDeg ?: older.headingDeg,
            speedMps = speedMps ?: older.speedMps,
            takeoffAtOperator = if (op) takeoffAtOperator else older.takeoffAtOperator,
        )
    }

    companion object {
        /**
         * A usable coordinate pair: both present, finite and on the globe, and not 0,0, which
         * broadcasters send when they have no fix.
         */
        fun validCoord(lat: Double?, lon: Double?): Boolean =
            lat != null && lon != null && lat.isFinite() && lon.isFinite() &&
                lat in -90.0..90.0 && lon in -180.0..180.0 && !(lat == 0.0 && lon == 0.0)
    }
}
