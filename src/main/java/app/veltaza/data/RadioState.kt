package app.veltaza.data

import app.veltaza.domain.LogRadio
import app.veltaza.domain.LogRow
import app.veltaza.domain.PayloadLocation
import app.veltaza.domain.Rssi

/**
 * One radio being folded from the log's rows during a replay: it counts the rows, spans their
 * times, keeps the latest row for the advertised details and the loudest row that carried a fix
 * for the position.
 */
class RadioState(first: LogRow) {
    private var latest = first
    private var loudest = first
    private var loudestFix: LogRow? = null
    private var hits = 0
    private var firstSeen = first.at
    private var lastSeen = first.at

    init {
        add(first)
    }

    fun add(row: LogRow) {
        hits++
        firstSeen = minOf(firstSeen, row.at)
        lastSeen = maxOf(lastSeen, row.at)
        if (row.at >= latest.at) latest = row
        if (Rssi.rank(row.rssi) > Rssi.rank(loudest.rssi)) loudest = row
        val fix = loudestFix
        if (PayloadLocation.validCoord(row.lat, row.lon) && (fix == null || Rssi.rank(row.rssi) > Rssi.rank(fix.rssi))) {
            loudestFix = row
        }
    }

    /** The radio as the log knows it; a name or a manufacturer record missing from the latest row is taken from the loudest. */
    fun toLogRadio(): LogRadio = LogRadio(
        key = latest.key, kind = latest.kind, mac = latest.mac, name = latest.name.ifEmpty { loudest.name },
        hiddenSsid = latest.hiddenSsid, vendor = latest.vendor, randomized = latest.randomized,
        rssi = loudest.rssi, hits = hits, firstSeen = firstSeen, lastSeen = lastSeen,
        channel = latest.channel, frequencyMhz = latest.frequencyMhz,
        manufacturerId = latest.manufacturerId ?: loudest.manufacturerId,
        manufacturerDataHex = latest.manufacturerDataHex.ifEmpty { loudest.manufacturerDataHex },
        serviceUuids = latest.serviceUuids, vendorIeOuis = latest.vendorIeOuis,
        capabilities = latest.capabilities, signatures = latest.signatures,
        lat = loudestFix?.lat, lon = loudestFix?.lon,
    )
}
