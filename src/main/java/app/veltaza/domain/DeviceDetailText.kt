package app.veltaza.domain

import app.veltaza.radio.BleAdParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Plain-text rendering of a device for sharing.
 */
object DeviceDetailText {
    /**
     * Renders one sighting as shareable text: a header, the guess, then labelled sections. When
     * demo is set, coordinates, grids, distances and raw bytes are redacted throughout,
     * including in each payload decoder. The now parameter drives both the header stamp and the
     * 15-minute presence window.
     */
    fun build(
        device: Sighting,
        signatureNames: List<String>,
        now: Long = System.currentTimeMillis(),
        // Extra-attention notes: signature name and note. A pattern match
        // is stated as such, never as an identity.
        attention: List<Pair<String, String>> = emptyList(),
        // Notes of the matched signatures, as name and note.
        notes: List<Pair<String, String>> = emptyList(),
        // Signatures used to decode vendor fields into the share.
        fleets: List<app.veltaza.domain.Fleet> = emptyList(),
        // "Mark as mine": adds a note to the share.
        mine: Boolean = false,
        // Place context lines, appended to the session section as given.
        placeLines: List<String> = emptyList(),
        // Screen-capture mask: redacts coordinates and raw bytes.
        demo: Boolean = false,
        // Live phone fix for the "from me" distance; null leaves it out.
        lat: Double? = null,
        lon: Double? = null,
    ): String {
        // Both formatters are built on every call, so concurrent builds never share one. Locale.US
        // keeps the digits ASCII on any phone locale. These times carry no zone and read in the
        // phone's local time.
        val fmt = SimpleDateFormat("HH:mm:ss", Locale.US)
        // Only the header stamp carries its zone offset, e.g. "+0100".
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US)
        val f = device.facts
        val masked = demo
        val sb = StringBuilder()
        // Only the value is trimmed; keys go out as given. An embedded newline in a value is kept,
        // which is how a note can sit on its own line under a row.
        fun line(k: String, v: String) { sb.append(k).append(": ").append(v.trim()).append('\n') }
        fun section(title: String) { sb.append('\n').append("## ").append(title).append('\n') }

        sb.append(LanguageText.text("device.share.title")).append('\n')
        sb.append(stamp.format(Date(now))).append('\n')
        sb.append(LanguageText.text("device.share.experimental")).append('\n').append('\n')

        sb.append(device.listTitle(signatureNames)).append('\n')
        line("MAC", device.mac)
        if (device.name.isNotBlank()) line(LanguageText.text("display.advertised"), device.name)
        if (mine) line(LanguageText.text("ui.marked.mine"), LanguageText.text("device.share.mine"))
        val guess = DeviceExplain.guess(device, signatureNames)
        sb.append('\n')
        sb.append(LanguageText.text("ui.what.looks.like")).append(": ").append(guess.headline).append('\n')
        sb.append(guess.because).append('\n')

        if (attention.isNotEmpty()) {
            section(LanguageText.text("chrome.extra.attention"))
            for ((sig, note) in attention) {
                sb.append(LanguageText.text("device.share.extra", mapOf("name" to sig))).append(" ").append(note.trim()).append('\n')
            }
            sb.append(LanguageText.text("ui.pattern.match.not.identity")).append('\n')
        }

        if (notes.isNotEmpty()) {
            section(LanguageText.text("ui.notes.label"))
            for ((name, note) in notes) {
                sb.append(name).append(": ").append(note.trim()).append('\n')
            }
        }

        // Identity, signal and session are always present. Every other section appears only when
        // its data exists.
        section(LanguageText.text("ui.identity.label"))
        line(
            LanguageText.text("ui.radio.label"),
            if (device.kind == RadioKind.WIFI) LanguageText.text("ui.wi.fi.access.point")
            else LanguageText.text("ui.bluetooth.low.energy.advertiser"),
        )
        line(LanguageText.text("ui.address.label"), DeviceExplain.addressExplain(device))
        // Newlines are flattened so the vendor text stays on a single key: value row.
        vendorLine(device)?.let { line(LanguageText.text("ui.who.made"), it.replace('\n', ' ')) }
            ?: line(LanguageText.text("ui.oui.vendor.prefix"), LanguageText.text("device.oui.none", mapOf("oui" to device.oui)))
        if (device.hiddenSsid) line(LanguageText.text("ui.network.name.ssid"), LanguageText.text("ui.hidden.ap.beaconing.but"))

        section(LanguageText.text("ui.signal.label"))
        // A gone device has no current loudness; show the last measured one.
        if (device.gone) {
            line(LanguageText.text("ui.how.loud.here.rssi"), LanguageText.text("ui.not.available"))
            val last = Rssi.lastMeasured(device.rssi, device.rssiHistory)
            // A gone device with no measured sample in its history shows "not available" here too.
            line(LanguageText.text("ui.last.heard.2"), last?.let { "${it} dBm" } ?: LanguageText.text("ui.not.available"))
        } else {
            line(LanguageText.text("ui.how.loud.here.rssi"), DeviceExplain.rssiExplain(device.rssi))
            // The distance hint only accompanies a live reading.
            sb.append(LanguageText.text("ui.closer.0.dbm.louder")).append('\n')
        }
        line(LanguageText.text("ui.heard.range.session"), Rssi.sessionRange(device.rssiMin, device.rssiMax, device.rssiHistory))
        // The device's own claim; the loudness above is the measured counterpart.
        f.txPowerDbm?.let { line(LanguageText.text("ui.claimed.transmit.power"), LanguageText.text("device.tx", mapOf("n" to "$it"))) }
        // Zero channel and zero frequency both mean "not known". With both zero, the whole row is
        // left out.
        if (device.channel != 0 || device.frequencyMhz != 0) {
            line(
                LanguageText.text("ui.channel.frequency"),
                buildString {
                    if (device.channel != 0) append(LanguageText.text("device.channel", mapOf("n" to (device.channel).toString())))
                    if (device.frequencyMhz != 0) { if (isNotEmpty()) append("  ·  "); append("${device.frequencyMhz} MHz") }
                    // No separator check is needed here: this block runs only when a channel or a
                    // frequency is non-zero, so something always comes before the width.
                    f.channelWidth?.let { append("  ·  "); append(LanguageText.text("device.wide", mapOf("width" to it))) }
                },
            )
        }
        f.wifiStandard?.let { line(LanguageText.text("ui.wi.fi.generation"), it) }
        if (f.centerFreq0 != null || f.centerFreq1 != null) {
            val segments = listOfNotNull(
                f.centerFreq0?.let { "${it} MHz" },
                f.centerFreq1?.let { "${it} MHz" },
            )
            line(LanguageText.text("ui.center.frequencies"), segments.joinToString("  ·  "))
        }
        // Last 24 measured samples; missed scans are dropped so they don't
        // read as weak reception.
        val presentHistory = device.rssiHistory.filter { Rssi.measured(it.rssi) }
        // Only the newest 24 measured values are shown, oldest first.
        if (presentHistory.isNotEmpty()) {
            line(
                LanguageText.text("device.rssi.recent"),
                presentHistory.takeLast(24).joinToString(", ") { it.rssi.toString() },
            )
        }

        if (device.kind == RadioKind.BLE) {
            section(LanguageText.text("ui.bluetooth.advertisement"))
            DeviceExplain.radioPhy(f.primaryPhy, f.secondaryPhy)?.let { line(LanguageText.text("ui.radio.phy"), it) }
            f.connectable?.let { line(LanguageText.text("ui.connectable.label"), if (it) LanguageText.text("ui.yes.phone.could.open") else LanguageText.text("ui.no.broadcast.only.can")) }
            // Advertisement metadata rows, see DeviceExplain.advertisementMeta.
            for ((k, v) in DeviceExplain.advertisementMeta(f)) line(k, v)
            // "%.0f" rounds the interval to whole milliseconds: 102.4 gives "102".
            f.advertisingIntervalMs?.let { line(LanguageText.text("ui.how.often.advertises"), LanguageText.text("device.burst", mapOf("n" to String.format(Locale.US, "%.0f", it)))) }
            f.periodicIntervalMs?.let { line(LanguageText.text("ui.periodic.advertising"), String.format(Locale.US, "%.0f ms", it)) }
            f.advFlags?.let {
                line(LanguageText.text("ui.discoverability.label"), DeviceExplain.flagsExplain(it))
                // The flags byte is printed zero-padded: 6 gives "0x06".
                line(LanguageText.text("ui.flags.raw"), String.format(Locale.US, "0x%02X", it))
            }
            f.appearance?.let {
                line(LanguageText.text("ui.what.says.appearance"), RadioDb.appearance(it) ?: LanguageText.text("device.appearance.unlisted", mapOf("code" to String.format(Locale.US, "0x%04X", it))))
                // The appearance code is printed as four hex digits: 961 gives "0x03C1".
                line(LanguageText.text("ui.appearance.code"), String.format(Locale.US, "0x%04X", it))
            }
            CodDecoder.decodeOrNull(f.deviceClass)?.let {
                line(LanguageText.text("ui.classic.bluetooth.class"), buildString {
                    append(it.major)
                    if (it.minor.isNotBlank()) append(" / ").append(it.minor)
                    if (it.services.isNotEmpty()) append(". ").append(LanguageText.text("ui.also.offers")).append(" ").append(it.services.joinToString(", "))
                })
            }
        }

        if (device.kind == RadioKind.WIFI) {
            section(LanguageText.text("ui.wi.fi.access.point.2"))
            f.security?.let {
                line(LanguageText.text("ui.encryption.login"), DeviceExplain.wifiSecurityExplain(it))
                // The raw security string is added only when non-blank. The explained line above
                // is printed regardless.
                if (it.isNotBlank()) line(LanguageText.text("ui.security.string"), it)
            }
            f.supportedRates?.let {
                line(LanguageText.text("ui.supported.rates"), it + " " + LanguageText.text("device.rates.note"))
            }
            // Show the capability string only when it says something the
            // security line doesn't.
            f.capabilities?.let { if (it.isNotBlank() && it != f.security) line(LanguageText.text("ui.capability.string"), it) }
            // AP self-declarations, rendered under the same mask.
            f.interworking?.let { iw ->
                iw.lines(masked)?.takeIf { it.isNotEmpty() }?.let { rows ->
                    section(LanguageText.text("ui.ap.says"))
                    sb.append(LanguageText.text("ui.ap.says.note")).append('\n')
                    for ((k, v) in rows) line(k, v)
                }
            }
        }

        // Aircraft identity learned from the payload.
        device.payloadAircraft?.trim()?.takeIf { it.isNotEmpty() }?.let { line(LanguageText.text("ui.aircraft.label"), it) }

        // Remote ID authentication message.
        device.payloadAuth?.let { a ->
            section(LanguageText.text("rid.auth.type"))
            sb.append(a.typeName()).append('\n')
            line(LanguageText.text("rid.auth.page"), a.pageValue())
            a.timeText()?.let { line(LanguageText.text("rid.auth.time"), it) }
            a.dataLine()?.let { sb.append(it).append('\n') }
            a.pastLine()?.let { sb.append(it).append('\n') }
            a.note()?.let { sb.append(it).append('\n') }
        }

        // French RID plate; also labels the operator position below.
        val plate = FrenchRid.fromFacts(f)
        if (plate.present) {
            section(LanguageText.text("rid.french.plate"))
            plate.lines(masked).forEach { (k, v) -> line(k, v) }
            plate.note()?.let { sb.append(it).append('\n') }
        }

        // Apple HomeKit advertisement.
        f.homekit?.let { h ->
            section("HomeKit")
            h.rows(masked).forEach { (k, v) -> line(k, v) }
            h.setupLine()?.let { sb.append(it).append('\n') }
            sb.append(h.note()).append('\n')
        }

        // Matter commissioning beacon.
        f.matter?.let { m ->
            section(LanguageText.text("matter.mode"))
            sb.append(m.headline()).append('\n')
            m.rows(masked).forEach { (k, v) -> line(k, v) }
            m.flagLines().forEach { sb.append(it).append('\n') }
            m.note()?.let { sb.append(it).append('\n') }
        }

        // Amazon Sidewalk beacon.
        f.sidewalk?.let { sw ->
            section(LanguageText.text("sw.beacon"))
            sb.append(sw.headline()).append('\n')
            sb.append(sw.modeLine()).append('\n')
            // The battery row always prints, as a key and value pair.
            val (bk, bv) = sw.batteryRow()
            line(bk, bv)
            sw.protocolLine()?.let { sb.append(it).append('\n') }
            sb.append(sw.note()).append('\n')
            sw.registrationNote()?.let { sb.append(it).append('\n') }
        }

        // BTHome service data: sensor readings decoded from the advertisement.
        f.bthome?.let { b ->
            section("BTHome")
            b.versionRow().let { (k, v) -> line(k, v) }
            b.triggerLine()?.let { sb.append(it).append('\n') }
            b.encryptedLine()?.let { sb.append(it).append('\n') }
            b.objectRows(masked).forEach { (k, v) -> line(k, v) }
            b.commandLines().forEach { sb.append(it).append('\n') }
            sb.append(b.note()).append('\n')
        }

        // Exposure-notification beacons get their own labelled section.
        for (sd in f.serviceData) ExposureNotification.label(sd)?.let { e ->
            section(LanguageText.text("en.label"))
            e.rows.forEach { (k, v) -> line(k, v) }
            e.fallback?.let { sb.append(it).append('\n') }
            sb.append(LanguageText.text("en.note")).append('\n')
        }

        // Positions the payload itself advertised.
        appendAdvertised(device, masked, lat, lon, plate) { k, v -> line(k, v) }

        // Vendor fields decoded by a matched signature's schema.
        if (fleets.isNotEmpty() && (device.kind == RadioKind.BLE || device.kind == RadioKind.WIFI)) {
            val decoded = SignatureFieldDecoder.decodeSighting(device, fleets)
            if (decoded.isNotEmpty()) {
                section(LanguageText.text("ui.decoded.fields"))
                for (field in decoded) {
                    line(field.label, field.display)
                    if (field.note.isNotBlank()) line(LanguageText.text("ui.note.label"), field.note)
                }
            }
        }

        // Advertised service UUIDs, each with its gloss when known.
        if (device.serviceUuids.isNotEmpty()) {
            section(LanguageText.text("ui.services.offers"))
            line(LanguageText.text("ui.service.ids"), device.serviceUuids.joinToString("; ") { u -> DeviceExplain.uuidGloss(u)?.let { "$u  ·  $it" } ?: u })
        }

        if (f.serviceData.isNotEmpty()) {
            for (sd in f.serviceData) {
                val suffix = RadioDb.serviceUuid(sd.uuid)?.let { " ($it)" }.orEmpty()
                // Exposure-notification data is not decoded into fields;
                // everything else decodes offline to labelled fields.
                if (!ExposureNotification.matches(sd.uuid)) {
                    for (field in AdvPayloadDecoder.decodeService(sd)) line(field.label, field.value)
                }
                val st = if (SmartTag.isService(sd.uuid)) SmartTag.parse(sd.dataHex) else null
                if (st != null) {
                    st.state?.let { line(LanguageText.text("device.state"), it) }
                    line(LanguageText.text("device.aging"), st.aging.toString())
                    line(LanguageText.text("device.battery"), st.battery)
                    line("UWB", st.uwb)
                    // Privacy ID, not a serial number; masked with the rest.
                    line(LanguageText.text("device.privacy"), (if (masked) "masked" else hexSpaced(st.privacyId)) + "\n" + LanguageText.text("device.not.serial"))
                }
                // Blank data prints the "empty" text even under the mask. Only non-blank bytes are
                // masked.
                line(LanguageText.text("device.service.data", mapOf("id" to uuidShort(sd.uuid))) + suffix, if (masked && sd.dataHex.isNotBlank()) maskedRawBytes(sd.dataHex, true) else hexSpaced(sd.dataHex).ifBlank { LanguageText.text("device.empty") })
            }
        }
        // Older sightings carry one manufacturer id and blob instead of a record list. They are
        // wrapped as a single record so both shapes render the same way.
        val mfgRecords = f.mfgRecords.ifEmpty {
            device.manufacturerId?.let { listOf(MfgRecord(it, device.manufacturerDataHex)) }.orEmpty()
        }
        if (mfgRecords.isNotEmpty()) {
            section(LanguageText.text("ui.maker.data.inside.ad"))
            for (m in mfgRecords) {
                // Company ids print as four hex digits, e.g. 76 gives "0x004C". Ids missing from
                // the company list say so instead of being left blank.
                line(LanguageText.text("device.company", mapOf("id" to String.format(Locale.US, "0x%04X", m.companyId))), RadioDb.company(m.companyId) ?: LanguageText.text("ui.not.bluetooth.company.list"))
                for ((k, v) in BleAdParser.mfgDecodedFields(m)) line(k, v)
                // The byte count is half the hex length: "4C0010" gives 3.
                if (m.dataHex.isNotBlank()) line(LanguageText.text("device.raw", mapOf("n" to (m.dataHex.length / 2).toString())), if (masked) maskedRawBytes(m.dataHex, false) else hexSpaced(m.dataHex))
            }
        }
        // 802.11 vendor information elements; falls back to the bare OUIs
        // when no full records were kept.
        if (f.vendorIes.isNotEmpty() || device.vendorIeOuis.isNotEmpty()) {
            section(LanguageText.text("ui.wi.fi.vendor.tags"))
            // Without full records, each bare OUI becomes a record with type -1 and no data. The
            // negative type suppresses the type suffix below, and the blank data suppresses the
            // raw bytes.
            for (vie in f.vendorIes.ifEmpty { device.vendorIeOuis.map { VendorIeRecord(it, -1, "") } }) {
                val brand = RadioDb.vendorForOui24(vie.oui)
                val type = if (vie.type >= 0) " " + LanguageText.text("device.vendor.type", mapOf("n" to (vie.type).toString())) else ""
                line(LanguageText.text("device.vendor", mapOf("oui" to vie.oui)) + type, buildString {
                    append(VendorIeLabel.lead(vie, brand, LanguageText.text("ui.unknown.ieee.oui"), LanguageText.text("ui.extra.ap.information.element")))
                    // Raw tag bytes, masked like other raw payloads.
                    if (vie.dataHex.isNotBlank()) append(" ").append(if (masked) maskedRawBytes(vie.dataHex, true) else hexSpaced(vie.dataHex))
                })
            }
        }

        section(LanguageText.text("ui.session.label"))
        line(LanguageText.text("ui.first.seen"), fmt.format(Date(device.firstSeen)))
        line(LanguageText.text("ui.last.seen"), fmt.format(Date(device.lastSeen)))
        line(LanguageText.text("ui.hits.label"), "${device.hitCount}")
        // Place lines go in untrimmed and unlabelled, exactly as the caller built them.
        placeLines.forEach { sb.append(it).append('\n') }
        // The phone's fix at sighting time; omitted when there was none.
        Geo.screenCoord(device.latitude, device.longitude, masked)?.let { coord ->
            line(LanguageText.text("ui.last.fix"), coord)
            sb.append(LanguageText.text("device.last.fix.note")).append('\n')
        }
        // Map grid beside the coordinates.
        Geo.screenGrid(device.latitude, device.longitude, masked)?.let { line(LanguageText.text("ui.grid"), it) }
        // Full signature names, falling back to the ids.
        if (device.fleetIds.isNotEmpty()) line(LanguageText.text("ui.matched.signatures"), signatureNames.joinToString("; ").ifBlank { device.fleetIds.joinToString("; ") })
        // The raw advertisement appears only for BLE. Under the mask, only a masked form of the
        // bytes is printed.
        if (device.rawHex.isNotBlank() && device.kind == RadioKind.BLE) line(LanguageText.text("ui.raw.advertisement"), if (masked) maskedRawBytes(device.rawHex, true) else hexSpaced(device.rawHex))

        presenceLine(device, now, fmt)?.let { line(LanguageText.text("ui.presence.15.min"), it) }

        // Trailing blank lines and spaces from the last section collapse here, so the text always
        // ends in exactly one newline.
        return sb.toString().trimEnd() + "\n"
    }

    /**
     * The payload's own positions — the aircraft's and the operator's —
     * each rendered as a coordinate with the grid beside it and, when the
     * phone has a fix, the live distance. Grid/distance derive from the
     * same coordinates, so the mask covers all three.
     */
    private fun appendAdvertised(
        d: Sighting,
        masked: Boolean,
        phoneLat: Double?,
        phoneLon: Double?,
        plate: FrenchRid.Plate,
        line: (String, String) -> Unit,
    ) {
        // Aircraft broadcast position.
        if (PayloadLocation.validCoord(d.payloadLat, d.payloadLon)) {
            // The !! assumes screenCoord returns a coordinate for any pair validCoord accepts.
            line(LanguageText.text("ui.aircraft.position"), Geo.screenCoord(d.payloadLat, d.payloadLon, masked)!!)
            Geo.screenGrid(d.payloadLat, d.payloadLon, masked)?.let { line(LanguageText.text("ui.grid"), it) }
            Geo.liveRange(phoneLat, phoneLon, d.payloadLat, d.payloadLon, masked)?.let { line(LanguageText.text("device.from.phone"), it) }
        }
        // Operator position, labelled by the declared operator kind.
        if (PayloadLocation.validCoord(d.payloadOpLat, d.payloadOpLon)) {
            // The operator row's label comes from the plate and the declared operator kind, not
            // from a fixed string.
            line(plate.operatorLabel(d.payloadOpKind), Geo.screenCoord(d.payloadOpLat, d.payloadOpLon, masked)!!)
            Geo.screenGrid(d.payloadOpLat, d.payloadOpLon, masked)?.let { line(LanguageText.text("ui.grid"), it) }
            Geo.liveRange(phoneLat, phoneLon, d.payloadOpLat, d.payloadOpLon, masked)?.let { line(LanguageText.text("device.from.phone"), it) }
        }
    }

    /**
     * Short UUID for labels (drop the Bluetooth-base padding/dashes):
     * a 16-bit UUID on the base shows its four hex digits, anything else
     * keeps its first 8 chars.
     */
    internal fun uuidShort(u: String): String {
        val compact = u.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT)
        // Only the compact form is tested. "0000180f-0000-1000-8000-00805f9b34fb" compacts to
        // "0000180F…" and shows "180F". Anything else keeps the first 8 characters of the string
        // as given, dashes and case included, e.g. "6e400001".
        return if (compact.length >= 8 && compact.startsWith("0000")) compact.substring(4, 8) else u.take(8)
    }

    /**
     * Vendor line(s): the OUI vendor when known, plus the Bluetooth
     * company present in the advertisement.
     */
    internal fun vendorLine(d: Sighting): String? {
        val parts = buildList {
            d.vendor?.let { add(LanguageText.text("device.vendor.line", mapOf("vendor" to it, "oui" to d.oui))) }
            // Only the first manufacturer record's company feeds the identity line. The maker-data
            // section further down lists them all.
            val companyId = d.facts.mfgRecords.firstOrNull()?.companyId ?: d.manufacturerId
            if (companyId != null) {
                val company = RadioDb.company(companyId) ?: LanguageText.text("device.unlisted")
                val cid = String.format(Locale.US, "0x%04X", companyId)
                add(LanguageText.text("device.company.ad", mapOf("company" to company, "id" to cid)))
            }
        }
        // Null when there is neither an OUI vendor nor a company id. The caller then prints the
        // "no vendor for this OUI" row instead.
        return parts.joinToString(" ").takeIf { it.isNotBlank() }
    }

    /**
     * Presence over the last 15 min: the spans that reach into the window,
     * clipped to its start. Returns a short range list, or null when there
     * is none.
     */
    private fun presenceLine(d: Sighting, now: Long, fmt: SimpleDateFormat): String? {
        if (d.presence.isEmpty()) return null
        // The window is 15 × 60,000 = 900,000 ms. With now at 10:20:00, a span ending 10:04:59 is
        // dropped, one ending exactly 10:05:00 is kept, and a span still open (end null) counts as
        // ending now, so it is always kept.
        val cut = now - 15 * 60_000L
        val spans = d.presence.filter { (it.end ?: now) >= cut }
        if (spans.isEmpty()) return null
        return spans.joinToString("; ") { s ->
            val a = fmt.format(Date(s.start.coerceAtLeast(cut)))
            val b = s.end?.let { fmt.format(Date(it)) } ?: LanguageText.text("device.presence.now")
            "$a–$b"
        }
    }
}
