package app.veltaza.radio

import android.bluetooth.le.ScanResult
import app.veltaza.domain.AstmRid
import app.veltaza.domain.Bthome
import app.veltaza.domain.FrenchRid
import app.veltaza.domain.GpsSample
import app.veltaza.domain.Homekit
import app.veltaza.domain.MacUtil
import app.veltaza.domain.Matter
import app.veltaza.domain.OwnerStatus
import app.veltaza.domain.PayloadLocation
import app.veltaza.domain.PresenceSpan
import app.veltaza.domain.RadioDb
import app.veltaza.domain.RadioFacts
import app.veltaza.domain.RadioKind
import app.veltaza.domain.Rssi
import app.veltaza.domain.RssiSample
import app.veltaza.domain.ScanRadioFacts
import app.veltaza.domain.ScanStats
import app.veltaza.domain.Sidewalk
import app.veltaza.domain.Sighting
import app.veltaza.domain.SmartTag
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The radios heard this session, one [Sighting] a key, and the scan's [stats]. Each BLE
 * advertisement or Wi-Fi network goes through the parsers and the payload decoders (HomeKit,
 * Matter, Sidewalk, BTHome, SmartTag, Find My, Remote ID over Bluetooth, the French Remote ID
 * plate), then [signatures] gives the ids of the signatures it matches; a hearing extends the
 * radio's readings, its on-air span and, with a fix, its trail.
 */
class DeviceList(private val signatures: (Sighting) -> Set<String> = { emptySet() }) {
    private val lock = Any()
    private val byKey = LinkedHashMap<String, Sighting>()
    private val bleHits = ArrayDeque<Long>()
    private var radio = ScanRadioFacts()

    private val _devices = MutableStateFlow<List<Sighting>>(emptyList())
    val devices: StateFlow<List<Sighting>> = _devices.asStateFlow()

    private val _stats = MutableStateFlow(ScanStats())
    val stats: StateFlow<ScanStats> = _stats.asStateFlow()

    /** A BLE scan result as Android hands it over, heard at [now] with the phone at [lat], [lon]. */
    fun hear(result: ScanResult, now: Long, lat: Double? = null, lon: Double? = null): Sighting =
        hearBle(
            mac = result.device.address,
            rssi = result.rssi,
            bytes = result.scanRecord?.bytes ?: ByteArray(0),
            now = now, lat = lat, lon = lon,
            link = RadioFacts(
                primaryPhy = result.primaryPhy,
                secondaryPhy = result.secondaryPhy,
                connectable = result.isConnectable,
                // Android counts the periodic interval in units of 1.25 ms; 0 means none.
                periodicIntervalMs = result.periodicAdvertisingInterval.takeIf { it > 0 }?.let { it * 1.25 },
            ),
        )

    /** One advertisement's raw bytes from [mac]; [link] carries what the scanner knew beyond the bytes. */
    fun hearBle(
        mac: String,
        rssi: Int,
        bytes: ByteArray,
        now: Long,
        lat: Double? = null,
        lon: Double? = null,
        link: RadioFacts = RadioFacts(),
    ): Sighting {
        val ad = BleAdParser.parse(bytes)
        val addr = MacUtil.normalize(mac)
        val facts = link.copy(
            serviceData = ad.serviceData,
            mfgRecords = ad.mfgRecords,
            advFlags = ad.flags,
            appearance = ad.appearance,
            txPowerDbm = ad.txPowerDbm,
            homekit = ad.mfgRecords.firstNotNullOfOrNull { BleAdParser.appleMessage(it, 0x06) }?.let(Homekit::readValue),
            matter = Matter.read(ad.serviceData),
            sidewalk = Sidewalk.read(ad.mfgRecords, ad.serviceUuids),
            bthome = Bthome.read(ad.serviceData),
        )
        val randomized = MacUtil.isRandomized(addr)
        val fresh = Sighting(
            key = "ble:$addr",
            kind = RadioKind.BLE,
            mac = addr,
            name = ad.name,
            rssi = rssi,
            vendor = if (randomized) null else runCatching { RadioDb.vendorForMac(addr) }.getOrNull(),
            randomized = randomized,
            serviceUuids = ad.serviceUuids,
            manufacturerId = ad.mfgRecords.firstOrNull()?.companyId,
            manufacturerDataHex = ad.mfgRecords.firstOrNull()?.dataHex.orEmpty(),
            rawHex = bytes.joinToString("") { "%02X".format(it.toInt() and 0xFF) },
            facts = facts,
        )
        val rid = AstmRid.read(ad.serviceData)
        return synchronized(lock) {
            bleHits.addLast(now)
            val old = byKey[fresh.key]
            put(heard(old, rid.onto(fresh, old, now), now, lat, lon))
        }
    }

    /** The networks of one Wi-Fi scan, as Android hands them over. */
    fun hearWifi(results: List<android.net.wifi.ScanResult>, now: Long, lat: Double? = null, lon: Double? = null): List<Sighting> =
        results.map { hearWifi(WifiRadio.read(it), now, lat, lon) }

    /** One access point of a Wi-Fi scan. */
    fun hearWifi(net: WifiRadio.Net, now: Long, lat: Double? = null, lon: Double? = null): Sighting {
        val addr = MacUtil.normalize(net.bssid)
        val randomized = MacUtil.isRandomized(addr)
        val plate = FrenchRid.fromFacts(net.facts)
        val at = plate.location.takeIf { PayloadLocation.validCoord(it.lat, it.lon) }
        val fresh = Sighting(
            key = "wifi:$addr",
            kind = RadioKind.WIFI,
            mac = addr,
            name = net.ssid,
            rssi = net.rssi,
            vendor = if (randomized) null else runCatching { RadioDb.vendorForMac(addr) }.getOrNull(),
            randomized = randomized,
            hiddenSsid = net.hidden,
            channel = net.channel,
            frequencyMhz = net.frequencyMhz,
            vendorIeOuis = net.facts.vendorIes.map { it.oui }.distinct(),
            facts = net.facts,
            payloadUasId = plate.location.idText,
            payloadLat = at?.lat,
            payloadLon = at?.lon,
            payloadAlt = plate.location.alt,
            payloadHeading = plate.location.headingDeg,
            payloadSpeed = plate.location.speedMps,
            payloadAt = at?.let { now },
            payloadOpLat = plate.location.opLat,
            payloadOpLon = plate.location.opLon,
            payloadOpKind = plate.location.opLocType,
        )
        return synchronized(lock) { put(heard(byKey[fresh.key], fresh, now, lat, lon)) }
    }

    /** Updates the radio state the header and the scan status read. */
    fun radio(update: (ScanRadioFacts) -> ScanRadioFacts) = synchronized(lock) {
        radio = update(radio)
        publish()
    }

    /** Marks radios not heard for [holdMs] as gone and closes their on-air span. */
    fun sweep(now: Long, holdMs: Long) = synchronized(lock) {
        for (e in byKey.entries) {
            val s = e.value
            if (s.gone || now - s.lastSeen <= holdMs) continue
            val span = s.presence.lastOrNull()
            e.setValue(s.copy(gone = true, presence = if (span == null) s.presence else s.presence.dropLast(1) + span.copy(end = s.lastSeen)))
        }
        publish()
    }

    /** Forgets every radio of the session. */
    fun clear() = synchronized(lock) {
        byKey.clear()
        publish()
    }

    /** [fresh] (what this frame said) joined to [old] (the session so far), then decoded and matched. */
    private fun heard(old: Sighting?, fresh: Sighting, now: Long, lat: Double?, lon: Double?): Sighting {
        val fix = PayloadLocation.validCoord(lat, lon)
        val measured = Rssi.measured(fresh.rssi)
        val base = old ?: fresh.copy(firstSeen = now, rssiMin = Rssi.UNMEASURED, rssiMax = Rssi.UNMEASURED)
        val merged = fresh.copy(
            name = fresh.name.ifEmpty { base.name },
            rssiMin = if (!measured) base.rssiMin else if (Rssi.measured(base.rssiMin)) minOf(base.rssiMin, fresh.rssi) else fresh.rssi,
            rssiMax = if (!measured) base.rssiMax else maxOf(Rssi.rank(base.rssiMax), fresh.rssi),
            rssiHistory = (base.rssiHistory + RssiSample(now, fresh.rssi)).takeLast(HISTORY),
            firstSeen = base.firstSeen,
            lastSeen = now,
            hitCount = (old?.hitCount ?: 0) + 1,
            gone = false,
            serviceUuids = fresh.serviceUuids.ifEmpty { base.serviceUuids },
            facts = fresh.facts.copy(
                bthome = fresh.facts.bthome?.let { b -> base.facts.bthome?.merge(b) ?: b } ?: base.facts.bthome,
            ),
            latitude = if (fix) lat else base.latitude,
            longitude = if (fix) lon else base.longitude,
            presence = if (old?.presence?.lastOrNull()?.end == null && !old?.presence.isNullOrEmpty()) old!!.presence
            else old?.presence.orEmpty() + PresenceSpan(now, null),
            gpsTrail = if (fix) (base.gpsTrail + GpsSample(now, lat!!, lon!!, fresh.rssi)).takeLast(TRAIL) else base.gpsTrail,
            smartTagId = base.smartTagId,
            // A position newly heard; one kept from an earlier frame keeps its time.
            payloadTrail = if (fresh.payloadAt != null && fresh.payloadAt != old?.payloadAt) {
                (base.payloadTrail + GpsSample(now, fresh.payloadLat!!, fresh.payloadLon!!, fresh.rssi)).takeLast(TRAIL)
            } else base.payloadTrail,
        )
        val decoded = merged.copy(
            smartTagId = SmartTag.separatedId(merged),
            liveDecode = listOfNotNull(merged.facts.bthome?.chip()) + OwnerStatus.findMyChips(merged),
        )
        return decoded.copy(fleetIds = signatures(decoded))
    }

    private fun put(s: Sighting): Sighting {
        byKey[s.key] = s
        publish()
        return s
    }

    private fun publish() {
        val now = byKey.values.maxOfOrNull { it.lastSeen } ?: 0L
        while (bleHits.isNotEmpty() && now - bleHits.first() > 60_000L) bleHits.removeFirst()
        val list = byKey.values.toList()
        val live = list.filter { !it.gone }
        _devices.value = list
        _stats.value = ScanStats(
            radio = radio.copy(bleHitsLastMin = bleHits.size),
            bleNow = live.count { it.kind == RadioKind.BLE },
            wifiNow = live.count { it.kind == RadioKind.WIFI },
            namedNow = live.count { it.fleetIds.isNotEmpty() },
        )
    }

    private companion object {
        /** Readings kept a radio, about ten minutes of a busy scan. */
        const val HISTORY = 600
        /** Fixes kept a trail. */
        const val TRAIL = 500
    }
}
