package app.veltaza.domain

/** What a sighting publishes to TAK besides where it was heard. */
object TakPublish {
    /** True when the radio advertised a usable position of its own (a Remote ID aircraft). */
    fun advertisedPin(d: Sighting): Boolean = PayloadLocation.validCoord(d.payloadLat, d.payloadLon)

    /** The operator position the payload advertised, or null when it gave none that is usable. */
    fun pilotPin(d: Sighting): Pair<Double, Double>? =
        if (PayloadLocation.validCoord(d.payloadOpLat, d.payloadOpLon)) d.payloadOpLat!! to d.payloadOpLon!! else null
}
