/*
 * Turns snapshots of radio and phone facts into the scan diagnostics report: labelled fact rows,
 * one headline verdict, a list of settings checks, a copyable plain-text version and a blocked
 * flag. report() drives this. It builds the fact rows through small label helpers and appends the
 * TAK rows. It then runs verdict, checks and isBlocked over the same facts, and each of these
 * ranks conditions in its own order. Every piece of prose comes from a LanguageText.text key, so
 * the output follows the active language, and top-level functions map the same radio facts to a
 * tone and text for each radio box header.
 */
package app.veltaza.domain

/**
 * Builds the scan status strip and diagnostics report: what the app is doing, what must be enabled, and what to
 * change in the phone's Settings so it can scan. Pure over facts (calls [LanguageText.text] for its prose strings).
 */
object ScanStatus {

    /**
     * Build the report from the current radio and phone facts, followed by the TAK rows, [gnssRows] and
     * [cellRows].
     */
    fun report(
        radio: ScanRadioFacts,
        phone: ScanPhoneFacts,
        nowMs: Long,
        visibleCount: Int = 0,
        gnssRows: List<Pair<String, String>> = emptyList(),
        tak: TakDiagFacts = TakDiagFacts(),
        cellRows: List<Pair<String, String>> = emptyList(),
        extraChecks: List<String> = emptyList(),
    ): ScanStatusReport {
        // Row order here is both the display order and the copy order. TAK rows go after the fixed
        // rows, followed by the GNSS and cell rows passed in. The phone row trims "manufacturer
        // model" so a blank manufacturer leaves no leading space.
        val facts = listOf(
            LanguageText.text("ui.app.label") to "${phone.versionName} (${phone.versionCode})",
            LanguageText.text("ui.catalog.label") to "${phone.catalogVersion}",
            LanguageText.text("ui.phone.label.2") to "${phone.manufacturer} ${phone.model}".trim(),
            LanguageText.text("ui.android.label") to "${phone.androidRelease} (API ${phone.sdkInt})",
            LanguageText.text("ui.fingerprint.label") to phone.fingerprint,
            LanguageText.text("radio.wifi") to if (radio.wifiOn) LanguageText.text("diag.on") else LanguageText.text("diag.off"),
            LanguageText.text("ui.last.wi.fi.scan") to lastWifi(radio, nowMs),
            LanguageText.text("ui.bluetooth.label") to if (radio.bleOn) LanguageText.text("diag.on") else LanguageText.text("diag.off"),
            LanguageText.text("radio.ble") to bleState(radio),
            LanguageText.text("ui.ble.results.last.minute") to radio.bleHitsLastMin.coerceAtLeast(0).toString(),
            LanguageText.text("ui.faster.wi.fi.ap") to fasterWifi(phone),
            LanguageText.text("ui.allow.background.usage") to onOff(phone.backgroundUsage),
            LanguageText.text("ui.unrestricted.battery") to onOff(phone.unrestrictedBattery),
            LanguageText.text("settings.topic.location") to if (phone.locationOn) LanguageText.text("diag.on") else LanguageText.text("diag.off"),
            LanguageText.text("ui.location.permission") to if (phone.locationPermission) LanguageText.text("diag.granted") else LanguageText.text("diag.missing"),
            LanguageText.text("ui.gps.fix") to ageLabel(phone.gpsFixAgeMs),
            LanguageText.text("tab.filters") to filtersLabel(phone),
        ) + takRows(tak) + gnssRows + cellRows

        // Verdict, checks and the blocked flag are worked out separately from the same facts. For
        // example, a BLE scan that is still starting gives the starting verdict and is not
        // blocked, while the checks list can still include the wait note.
        val verdict = verdict(radio, phone, visibleCount)
        // extraChecks are appended after the computed checks. If checks() found nothing, its
        // "nothing needs changing" fallback is already in the list and the extra checks follow it.
        val checks = checks(radio, phone, visibleCount) + extraChecks
        val blocked = isBlocked(radio, phone.locationOn, phone.locationPermission)

        // The copy text writes each fact as "label: value", then the verdict line, a check header
        // line, and each check on its own line prefixed with "- ".
        val copy = buildString {
            facts.forEach { (k, v) -> appendLine("$k: $v") }
            appendLine("${LanguageText.text("ui.verdict.label")} $verdict")
            appendLine("${LanguageText.text("ui.check.label")}")
            checks.forEach { appendLine("- $it") }
        }
        return ScanStatusReport(facts, verdict, checks, copy, blocked)
    }

    /**
     * The scan is blocked when scanning is off, Location is off or not granted, or neither radio is usable.
     * A Bluetooth scan that is still starting does not count as blocked.
     */
    fun isBlocked(radio: ScanRadioFacts, locationOn: Boolean, locationPermission: Boolean): Boolean {
        // When scanning is off the result is always blocked, whatever the other facts are.
        if (!radio.scanning) return true
        if (locationOn && locationPermission) {
            // A BLE scan that is starting but not yet running is not blocked, even if Wi-Fi is
            // unusable. Example: scanning on, location on and granted, bleStarting true,
            // bleRunning false, Wi-Fi waiting on the OS gives false.
            if (radio.bleStarting && !radio.bleRunning) return false
            if (wifiUsable(radio) || bleUsable(radio)) return false
        }
        // Reached when location is off or not granted, or when neither radio passes its usable
        // test.
        return true
    }

    /** TAK wording + last-send state. */
    private fun takRows(tak: TakDiagFacts): List<Pair<String, String>> {
        // Clamps the port into the valid UDP range before it is shown: 0 becomes 1 and 70000
        // becomes 65535.
        val port = tak.port.coerceIn(1, 65535).toString()
        val destText = when (tak.preset) {
            TakUdpPreset.THIS_PHONE -> LanguageText.text("diag.tak.dest.phone", mapOf("port" to port))
            TakUdpPreset.LAN_MULTICAST -> LanguageText.text("diag.tak.dest.lan", mapOf("port" to port))
            TakUdpPreset.CUSTOM -> LanguageText.text("diag.tak.dest.other", mapOf("port" to port))
        }
        // The destination text only appears while TAK is enabled; when disabled the row just reads
        // off.
        val takState = if (tak.enabled) {
            "${LanguageText.text("diag.on")} · $destText"
        } else {
            LanguageText.text("diag.off")
        }

        val birth = tak.birth
        // The loopback row needs both an open socket state and a known birth; otherwise it shows
        // the closed text.
        val loopback = if (tak.open && birth != null) {
            when {
                samePhoneReachesAtak(birth) -> LanguageText.text("diag.tak.same.reach")
                else -> LanguageText.text("diag.tak.same.wifi")
            }
        } else {
            LanguageText.text("diag.tak.loopback.closed")
        }

        // The opened row depends on birth alone and ignores the open flag; a null birth uses the
        // same closed text as the loopback row.
        val opened = when (tak.birth) {
            null -> LanguageText.text("diag.tak.loopback.closed")
            TakBirth.NONE -> LanguageText.text("diag.tak.opened.none")
            TakBirth.CELLULAR -> LanguageText.text("diag.tak.opened.cellular")
            TakBirth.WIFI -> LanguageText.text("diag.tak.opened.wifi")
            TakBirth.ETHERNET -> LanguageText.text("diag.tak.opened.ethernet")
        }

        // lastSendOk has three states, and null means no send has happened yet.
        val send = when (tak.lastSendOk) {
            null -> LanguageText.text("diag.tak.send.none")
            true -> LanguageText.text("diag.tak.send.ok")
            false -> LanguageText.text("diag.tak.send.fail")
        }
        return listOf(
            LanguageText.text("diag.tak") to takState,
            LanguageText.text("diag.tak.loopback") to loopback,
            LanguageText.text("diag.tak.opened") to opened,
            LanguageText.text("diag.tak.send") to send,
        )
    }

    /**
     * Whether Wi-Fi is actually scanning: on, and not waiting on the OS for scan results. A throttled-but-"on"
     * Wi-Fi must NOT read as "Wi-Fi looks fine" while zero APs are visible.
     */
    private fun wifiUsable(r: ScanRadioFacts): Boolean = r.wifiOn && !r.wifiWaitingOnOs

    /** Whether BLE is actually scanning: on and running (not parked, not retrying). */
    private fun bleUsable(r: ScanRadioFacts): Boolean =
        r.bleOn && r.bleRunning && !r.bleParked && !r.bleRetrying

    /** The one plain verdict the strip leads with. Permission is a hard blocker even when the toggle is on. */
    private fun verdict(r: ScanRadioFacts, p: ScanPhoneFacts, visibleCount: Int): String = when {
        // Branches are tried from top to bottom and the first match wins. Hard blockers come
        // first: scanning off, location off, permission missing, then both radios off.
        !r.scanning -> LanguageText.text("ui.scanning.not.running")
        !p.locationOn -> LanguageText.text("ui.location.off.android.will.2")
        !p.locationPermission -> LanguageText.text("ui.location.permission.off")
        !r.wifiOn && !r.bleOn -> LanguageText.text("ui.wi.fi.bluetooth.off")
        // Starting is reported only when Wi-Fi is not also waiting on the OS; otherwise one of the
        // later waiting branches applies.
        r.bleStarting && !r.bleRunning && !r.wifiWaitingOnOs -> LanguageText.text("ui.scanning.starting")
        // The next five branches all require that neither radio is usable, and they pick the most
        // specific reason. Refused-and-parked must stay before parked-only, or it could never
        // match.
        !wifiUsable(r) && !bleUsable(r) && r.wifiWaitingOnOs && r.bleParked ->
            LanguageText.text("ui.wi.fi.scan.refused")
        !wifiUsable(r) && !bleUsable(r) && r.bleParked -> LanguageText.text("ui.ble.scan.parked.bluetooth")
        !wifiUsable(r) && !bleUsable(r) && r.bleRetrying -> LanguageText.text("ui.ble.scan.retrying")
        !wifiUsable(r) && !bleUsable(r) && r.wifiWaitingOnOs -> LanguageText.text("ui.wi.fi.scan.refused.2")
        !wifiUsable(r) && !bleUsable(r) -> LanguageText.text("ui.wi.fi.bluetooth.scans")
        // From here on at least one radio is usable, and these branches name the degraded or off
        // one.
        r.wifiWaitingOnOs && bleUsable(r) -> LanguageText.text("ui.wi.fi.scan.refused.3")
        r.bleParked && wifiUsable(r) -> LanguageText.text("ui.ble.scan.parked.wi")
        !r.wifiOn && bleUsable(r) -> LanguageText.text("ui.wi.fi.off.ble")
        !r.bleOn && wifiUsable(r) -> LanguageText.text("ui.bluetooth.off.wi.fi")
        // Reached only when no earlier branch matched, so it can fire while BLE is on but
        // retrying. Example: Wi-Fi usable, BLE retrying, arrivalsOnly on gives the filter-hiding
        // verdict.
        filterHiding(p) -> LanguageText.text("ui.scans.running.filter.hiding")
        // visibleCount only decides between the last two outcomes.
        visibleCount > 0 -> LanguageText.text("ui.scans.running")
        else -> LanguageText.text("ui.scans.running.nothing.air")
    }

    /** The concrete "change this in your phone's Settings" list. */
    private fun checks(r: ScanRadioFacts, p: ScanPhoneFacts, visibleCount: Int): List<String> {
        // Unlike verdict, which returns the first match, this collects every item that applies.
        val out = mutableListOf<String>()
        if (!r.scanning) out += LanguageText.text("ui.scanning.not.running.open")
        if (!p.locationOn) out += LanguageText.text("ui.turn.location.android.will")
        if (!p.locationPermission) out += LanguageText.text("ui.allow.location.veltaza.phone")
        // The Wi-Fi waiting and BLE parked notes only apply once location is on and granted.
        val wifiOk = wifiUsable(r)
        val bleOk = bleUsable(r)
        // Location only gates the Wi-Fi waiting note and the BLE parked note; the retrying,
        // starting and not-running notes appear regardless.
        val scanningAllowed = p.locationOn && p.locationPermission
        // With both radios off, only the single turn-both-on note is added and every per-radio
        // note is skipped.
        if (!r.wifiOn && !r.bleOn) {
            out += LanguageText.text("ui.turn.wi.fi.bluetooth")
        } else {
            if (!r.wifiOn && bleOk) out += LanguageText.text("ui.wi.fi.off.so")
            if (!r.bleOn && wifiOk) out += LanguageText.text("ui.bluetooth.off.so.bluetooth")
            if (scanningAllowed && r.wifiOn && r.wifiWaitingOnOs) out += LanguageText.text("ui.wi.fi.scans.being")
            if (scanningAllowed && r.bleOn && r.bleParked) out += LanguageText.text("ui.bluetooth.scans.parked.bluetooth")
            if (r.bleOn && r.bleRetrying) out += LanguageText.text("ui.bluetooth.scan.retrying.toggle")
            if (r.bleOn && r.bleStarting && !r.bleRunning) out += LanguageText.text("ui.bluetooth.still.starting.wait")
            // Catch-all for a BLE radio that is on but in none of the running, parked, retrying or
            // starting states.
            if (r.bleOn && !r.bleRunning && !r.bleParked && !r.bleRetrying && !r.bleStarting)
                out += LanguageText.text("ui.bluetooth.scan.not.running")
        }
        // The filter note embeds the same comma-joined list that the filters fact row shows.
        if (filterHiding(p)) out += LanguageText.text("diag.filter.hiding", mapOf("filters" to filtersLabel(p)))
        // The fallback is used only when nothing else was added, and visibleCount chooses between
        // its two wordings.
        if (out.isEmpty()) {
            out += if (visibleCount > 0) LanguageText.text("ui.nothing.needs.off.scans") else LanguageText.text("ui.nothing.needs.off.scans.2")
        }
        return out
    }

    /**
     * Any single flag counts as hiding. showWifi and showBle hide when false. filtersLabel checks
     * the same twelve flags, so the two must be changed together.
     */
    private fun filterHiding(p: ScanPhoneFacts): Boolean =
        p.arrivalsOnly || p.watchedOnly || p.customNamesOnly || p.showOnly || p.movingWithYou ||
            p.seenAtPlaces || p.hideNearOwner || p.hideAwayOwner || !p.showWifi || !p.showBle ||
            p.nameFilter || p.ouiFilter

    /**
     * Builds the list of active filter names in a fixed order, one entry per flag that is hiding
     * something.
     */
    private fun filtersLabel(p: ScanPhoneFacts): String {
        val active = buildList {
            if (p.arrivalsOnly) add(LanguageText.text("ui.arrivals.only"))
            if (p.watchedOnly) add(LanguageText.text("ui.keep.watched.only"))
            if (p.customNamesOnly) add(LanguageText.text("ui.keep.named.only"))
            if (p.showOnly) add(LanguageText.text("ui.show.only"))
            if (p.movingWithYou) add(LanguageText.text("ui.moving.label"))
            if (p.seenAtPlaces) add(LanguageText.text("ui.seen.more.than.one"))
            if (p.hideNearOwner) add(LanguageText.text("ui.hide.near.owner"))
            if (p.hideAwayOwner) add(LanguageText.text("ui.hide.away.owner"))
            if (!p.showWifi) add(LanguageText.text("ui.wi.fi.hidden"))
            if (!p.showBle) add(LanguageText.text("ui.ble.hidden"))
            if (p.nameFilter) add(LanguageText.text("ui.name.filter"))
            if (p.ouiFilter) add(LanguageText.text("ui.oui.filter"))
        }
        // Example: arrivalsOnly on and showBle false gives those two labels joined by ", ", and no
        // active flag gives the all-traffic label.
        return if (active.isEmpty()) LanguageText.text("ui.all.traffic") else active.joinToString(", ")
    }

    /**
     * Shared on/off wording for the background-usage and battery rows.
     */
    private fun onOff(v: Boolean) = if (v) LanguageText.text("diag.on") else LanguageText.text("diag.off")
    /** ON when the OS Wi-Fi scan throttle is not in effect. */
    private fun fasterWifi(p: ScanPhoneFacts) =
        if (p.wifiOsThrottled) LanguageText.text("diag.off") else LanguageText.text("diag.on")

    /**
     * A lastWifiScanAt of zero or less means no scan has happened, so the age comes out as the
     * none label.
     */
    private fun lastWifi(r: ScanRadioFacts, nowMs: Long): String {
        // The Wi-Fi line says how old the last scan is, also while waiting on the OS.
        val age = ageLabel(if (r.lastWifiScanAt > 0) nowMs - r.lastWifiScanAt else null)
        return when {
            // Waiting with an earlier scan wraps that scan's age in the waiting text; waiting with
            // no earlier scan shows the plain waiting text.
            r.wifiWaitingOnOs && r.lastWifiScanAt > 0 -> LanguageText.text("diag.waiting.age", mapOf("age" to age))
            r.wifiWaitingOnOs -> LanguageText.text("ui.waiting.os")
            else -> age
        }
    }
    /**
     * Precedence is off, parked, retrying, starting-but-not-running, then running. A radio that is
     * on but in none of these states reads as not running.
     */
    private fun bleState(r: ScanRadioFacts): String = when {
        !r.bleOn -> LanguageText.text("diag.off")
        r.bleParked -> LanguageText.text("diag.parked")
        r.bleRetrying -> LanguageText.text("diag.retrying")
        r.bleStarting && !r.bleRunning -> LanguageText.text("diag.starting")
        r.bleRunning -> LanguageText.text("diag.running")
        else -> LanguageText.text("ui.not.running")
    }
    /**
     * A null or negative age, such as a timestamp later than nowMs, gives the none label.
     */
    private fun ageLabel(ms: Long?): String {
        if (ms == null || ms < 0) return LanguageText.text("diag.none")
        // Integer division truncates the value. 59999 ms gives 59 seconds ago, and 125000 ms gives
        // 125 s, which shows as 2 minutes ago.
        val s = (ms / 1000).toInt()
        return if (s < 60) LanguageText.text("diag.seconds.ago", mapOf("n" to s.toString())) else LanguageText.text("diag.minutes.ago", mapOf("n" to (s / 60).toString()))
    }

    /** Label of the diagnostics settings section. */
    val EMPTY_POINTER: String get() = LanguageText.text("ui.settings.diagnostics")
}

// Header tone and text for each radio box.
fun wifiHeader(scanning: Boolean, locationGranted: Boolean, radio: ScanRadioFacts): Pair<HeaderTone, String> = when {
    // Radio off is checked before scanning, so an off radio shows OFF even when scanning is
    // stopped. The location problem only shows while scanning is on.
    !radio.wifiOn -> HeaderTone.OFF to LanguageText.text("header.wifi.off")
    !scanning -> HeaderTone.IDLE to LanguageText.text("header.wifi.idle")
    !locationGranted -> HeaderTone.PROBLEM to LanguageText.text("header.wifi.location")
    // Waiting on the OS is PROBLEM; anything else that reaches this point is HEALTHY.
    radio.wifiWaitingOnOs -> HeaderTone.PROBLEM to LanguageText.text("header.wifi.wait")
    else -> HeaderTone.HEALTHY to LanguageText.text("header.wifi.on")
}

/**
 * Returns null for a disabled GNSS box, and an alert outranks every status line.
 */
fun gpsHeader(
    enabled: Boolean,
    measuring: Boolean,
    running: Boolean,
    statusLine: String,
    alert: Boolean,
): Pair<HeaderTone, String>? = when {
    !enabled -> null
    alert -> HeaderTone.PROBLEM to LanguageText.text("header.gps.alert")
    // This is an exact string match, so other wording for a pause falls through. When measuring,
    // or when not running, the result is IDLE with the on text.
    statusLine == "GNSS paused by the phone" -> HeaderTone.IDLE to LanguageText.text("header.gps.paused")
    // While not measuring, only "armed" or a line starting "AGC not available" is HEALTHY; any other
    // status is IDLE with the same text.
    running && !measuring -> (if (statusLine == "armed" || statusLine.startsWith("AGC not available")) HeaderTone.HEALTHY else HeaderTone.IDLE) to LanguageText.text("header.gps.on")
    else -> HeaderTone.IDLE to LanguageText.text("header.gps.on")
}

/**
 * Uses the same order as wifiHeader: off, idle, location, then the BLE scan state.
 */
fun bleHeader(scanning: Boolean, locationGranted: Boolean, radio: ScanRadioFacts): Pair<HeaderTone, String> = when {
    !radio.bleOn -> HeaderTone.OFF to LanguageText.text("header.ble.off")
    !scanning -> HeaderTone.IDLE to LanguageText.text("header.ble.idle")
    !locationGranted -> HeaderTone.PROBLEM to LanguageText.text("header.ble.location")
    // Parked and retrying are caught here, so only running or starting reach HEALTHY on the next
    // line. A radio that is on but in none of these states falls to PROBLEM.
    radio.bleRetrying || radio.bleParked -> HeaderTone.PROBLEM to LanguageText.text("header.ble.wait")
    radio.bleRunning || radio.bleParked || radio.bleRetrying || radio.bleStarting -> HeaderTone.HEALTHY to LanguageText.text("header.ble.on")
    else -> HeaderTone.PROBLEM to LanguageText.text("header.ble.wait")
}
