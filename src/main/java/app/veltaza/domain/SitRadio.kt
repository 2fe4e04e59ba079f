/*
 * Converts between the live Sighting and the serializable record a sit file stores, field by field
 * in both directions. SitRadio.of copies a sighting's kept fields in, and toSighting rebuilds a
 * Sighting from them. The defaults let a record that leaves fields out still decode. rssiMin and
 * rssiMax fall back to rssi, and lastSeen falls back to firstSeen, so a record carrying one
 * reading decodes with a zero-width range and span. A Sighting field a sit must keep needs a
 * constructor parameter here plus a line in both of and toSighting, or the round trip drops it.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * One radio as a sit file keeps it: the [Sighting] fields a report, export or compare reads,
 * in a form that survives the file. [toSighting] gives the radio back to the code that works on
 * sightings; the live readings history and the decoded packet are not kept.
 */
@Serializable
data class SitRadio(
    val key: String,
    val kind: RadioKind,
    val mac: String,
    val name: String = "",
    val rssi: Int = Rssi.UNMEASURED,
    val rssiMin: Int = rssi,
    val rssiMax: Int = rssi,
    val firstSeen: Long = 0L,
    val lastSeen: Long = firstSeen,
    val hitCount: Int = 0,
    val fleetIds: Set<String> = emptySet(),
    val vendor: String? = null,
    val randomized: Boolean = false,
    val hiddenSsid: Boolean = false,
    val channel: Int = 0,
    val frequencyMhz: Int = 0,
    val serviceUuids: List<String> = emptyList(),
    val manufacturerId: Int? = null,
    val manufacturerDataHex: String = "",
    val rawHex: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val gpsTrail: List<GpsSample> = emptyList(),
    val smartTagId: String? = null,
    val payloadUasId: String? = null,
    val payloadSelfId: String? = null,
    val payloadAircraft: String? = null,
    val payloadLat: Double? = null,
    val payloadLon: Double? = null,
    val payloadAlt: Double? = null,
    val payloadHeading: Double? = null,
    val payloadSpeed: Double? = null,
    val payloadAt: Long? = null,
    val payloadOpLat: Double? = null,
    val payloadOpLon: Double? = null,
    val payloadOpKind: Int? = null,
    val payloadStatus: Int? = null,
    val payloadEmergencyText: String? = null,
    val payloadTrail: List<GpsSample> = emptyList(),
) {
    /** The radio as a [Sighting]; a saved radio is never [Sighting.gone]. */
    fun toSighting(): Sighting = Sighting(
        key = key, kind = kind, mac = mac, name = name,
        rssi = rssi, rssiMin = rssiMin, rssiMax = rssiMax,
        firstSeen = firstSeen, lastSeen = lastSeen, hitCount = hitCount, fleetIds = fleetIds,
        vendor = vendor, randomized = randomized, hiddenSsid = hiddenSsid,
        channel = channel, frequencyMhz = frequencyMhz, serviceUuids = serviceUuids,
        manufacturerId = manufacturerId, manufacturerDataHex = manufacturerDataHex, rawHex = rawHex,
        latitude = latitude, longitude = longitude, gpsTrail = gpsTrail, smartTagId = smartTagId,
        payloadUasId = payloadUasId, payloadSelfId = payloadSelfId, payloadAircraft = payloadAircraft,
        payloadLat = payloadLat, payloadLon = payloadLon, payloadAlt = payloadAlt,
        payloadHeading = payloadHeading, payloadSpeed = payloadSpeed, payloadAt = payloadAt,
        payloadOpLat = payloadOpLat, payloadOpLon = payloadOpLon, payloadOpKind = payloadOpKind,
        payloadStatus = payloadStatus, payloadEmergencyText = payloadEmergencyText,
        payloadTrail = payloadTrail,
    )

    /**
     * SitSession.hear calls of for each sighting it keeps from a scan, so a radio heard again
     * replaces its earlier record under the same key with the newest one. Sighting fields not
     * named in of, such as rssiHistory, facts, presence, liveDecode, vendorIeOuis and gone, are
     * not stored. Calling of and then toSighting therefore gives those fields whatever defaults
     * the Sighting constructor sets, while fleetIds, both trails and every payload field come back
     * as they were saved.
     */
    companion object {
        /** What a sit keeps of [s]. */
        fun of(s: Sighting): SitRadio = SitRadio(
            key = s.key, kind = s.kind, mac = s.mac, name = s.name,
            rssi = s.rssi, rssiMin = s.rssiMin, rssiMax = s.rssiMax,
            firstSeen = s.firstSeen, lastSeen = s.lastSeen, hitCount = s.hitCount, fleetIds = s.fleetIds,
            vendor = s.vendor, randomized = s.randomized, hiddenSsid = s.hiddenSsid,
            channel = s.channel, frequencyMhz = s.frequencyMhz, serviceUuids = s.serviceUuids,
            manufacturerId = s.manufacturerId, manufacturerDataHex = s.manufacturerDataHex, rawHex = s.rawHex,
            latitude = s.latitude, longitude = s.longitude, gpsTrail = s.gpsTrail, smartTagId = s.smartTagId,
            payloadUasId = s.payloadUasId, payloadSelfId = s.payloadSelfId, payloadAircraft = s.payloadAircraft,
            payloadLat = s.payloadLat, payloadLon = s.payloadLon, payloadAlt = s.payloadAlt,
            payloadHeading = s.payloadHeading, payloadSpeed = s.payloadSpeed, payloadAt = s.payloadAt,
            payloadOpLat = s.payloadOpLat, payloadOpLon = s.payloadOpLon, payloadOpKind = s.payloadOpKind,
            payloadStatus = s.payloadStatus, payloadEmergencyText = s.payloadEmergencyText,
            payloadTrail = s.payloadTrail,
        )
    }
}
