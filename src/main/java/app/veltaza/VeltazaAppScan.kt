package app.veltaza

import android.bluetooth.le.ScanResult
import android.location.Location
import android.location.LocationManager
import android.os.Build
import app.veltaza.alert.AlertFeedSender
import app.veltaza.domain.AlertFeed
import app.veltaza.domain.BatteryFloorStep
import app.veltaza.domain.CellCopy
import app.veltaza.domain.CellFix
import app.veltaza.domain.CellReading
import app.veltaza.domain.CellSwitches
import app.veltaza.domain.CollectionSample
import app.veltaza.domain.GnssCue
import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.RadioKind
import app.veltaza.domain.ScanIntensity
import app.veltaza.domain.Sighting
import app.veltaza.domain.TrackerCopy
import app.veltaza.domain.TrackerPassLine
import app.veltaza.domain.TrackerWatch
import app.veltaza.domain.TrustedNets
import app.veltaza.domain.TwinHear
import app.veltaza.domain.trustedOpt
import app.veltaza.radio.GnssReading
import app.veltaza.radio.RadioPermissions
import kotlinx.coroutines.launch

/** Notification ids of the GNSS, cell and trusted-network warnings in the shade. */
private const val GNSS_NOTE = 47
private const val CELL_NOTE = 48
private const val TRUSTED_NOTE = 49

/** One BLE advertisement the scan service heard, tagged with the fix when the location settings ask. */
internal fun VeltazaApp.hearBle(result: ScanResult) {
    val at = currentFix()?.takeIf { config.settings.tagLocation }
    heard(devices.hear(result, System.currentTimeMillis(), at?.first, at?.second))
}

/**
 * The access points of one Wi-Fi scan; with the trusted-network watch on, each also goes to it.
 * [fresh] is false when Android handed back the previous scan's results.
 */
internal fun VeltazaApp.hearWifi(results: List<android.net.wifi.ScanResult>, fresh: Boolean = true) {
    val at = currentFix()?.takeIf { config.settings.tagLocation }
    devices.hearWifi(results, System.currentTimeMillis(), at?.first, at?.second).forEach {
        heard(it)
        if (config.settings.trustedWatch) hearTrusted(it, fresh)
    }
}

/** The phone's fix for the trusted-network watch; paused while the location settings keep fixes off the hearings. */
internal fun VeltazaApp.trustFix(): TrustFix {
    val at = fix
    return TrustFix(at?.latitude, at?.longitude, at?.takeIf { it.hasAccuracy() }?.accuracy, paused = !config.settings.tagLocation)
}

/** An access point heard, as the trusted-network watch reads it, with the phone's fix. */
internal fun VeltazaApp.twinHear(s: Sighting, fresh: Boolean): TwinHear {
    val at = trustFix()
    return TwinHear(s.name, s.mac, s.rssi, fresh, s.facts.capabilities, s.channel, s.frequencyMhz, s.vendor, at.lat, at.lon, at.accuracyM, at.paused)
}

/**
 * Hands an access point to the trusted-network watch. A warning it raises shows on screen
 * through the store's notice, and beeps, speaks and notifies as its flags say, and goes to the
 * alert feed.
 */
private fun VeltazaApp.hearTrusted(s: Sighting, fresh: Boolean) {
    val now = System.currentTimeMillis()
    val alert = trusted.hear(twinHear(s, fresh), config.settings.trustedOpt(), now) ?: return
    val line = TrustedNets.sentence(alert.ssid, alert.reasons)
    if (alert.beep) reach.beep()
    if (alert.voice) reach.say(line)
    if (alert.shade) reach.notify(TRUSTED_NOTE, line, TrustedNets.explain(alert.ouiNote))
    feed(AlertFeed.radioEvent(AlertFeed.KIND_TRUSTED, line, now, s, config.fleets))
}

/** Each hearing goes to the flood watches, the log (as the logging settings say), the watchlist's alerts, the sits, places and aircraft. */
private fun VeltazaApp.heard(s: Sighting) {
    pairingFlood.hear(s)
    wifiFlood.hear(s)
    logs.append(s)
    watchAlerts.heard(s)
    scope.launch { sits.hear(listOf(s)) }
    val open = sits.ui.value.open
    if (config.settings.placeWatch) places.hear(listOf(s), config.fleets, config.watchlist, open?.id, open?.name)
    aircraft.hear(listOf(s))
}

/** A fix's speed for the pass-by rule, and for the GNSS watch whether a mock-location app made it. */
internal fun VeltazaApp.fixHeard(location: Location) {
    if (location.hasSpeed()) speed.note(location.time, location.speed.toDouble())
    scope.launch { sits.notePath(app.veltaza.domain.GpsSample(location.time, location.latitude, location.longitude)) }
    val settings = config.settings
    if (!settings.gnssMonitor) return
    @Suppress("DEPRECATION")
    val mock = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock else location.isFromMockProvider
    gnssShow(gnss.fix(mock, settings.gnssAlertFloor.toConfidence(), System.currentTimeMillis()))
}

/** Closes the GNSS dialog until a new or worse finding; the finding itself stays until it ends. */
internal fun VeltazaApp.dismissGnss() =
    gnssShow(gnss.dismiss(config.settings.gnssAlertFloor.toConfidence(), System.currentTimeMillis()))

/** The GNSS engine started (true) or stopped (false), or the GNSS watch went off (null). */
internal fun VeltazaApp.onGnssStatus(running: Boolean?) =
    gnssShow(gnss.status(running, config.settings.gnssAlertFloor.toConfidence(), System.currentTimeMillis()))

/** Shows the GNSS watch's reading; a new finding beeps, speaks and notifies as the GNSS settings ask. */
private fun VeltazaApp.gnssShow(shown: Pair<GnssReading, GnssCue?>) {
    gnssReading.value = shown.first
    val cue = shown.second ?: return
    val settings = config.settings
    if (settings.gnssBeep) reach.beep()
    if (settings.gnssVoice) reach.say(cue.phrase)
    if (settings.gnssShade) reach.notify(GNSS_NOTE, cue.title, cue.text)
    feed(AlertFeed.radioEvent(AlertFeed.KIND_GNSS, cue.phrase, System.currentTimeMillis()))
}

/**
 * The tracker watch's poll over the BLE radios heard since the last one. A notice it newly shows
 * goes to the shade, the beep, the voice and the alert feed as the tracker settings ask.
 */
internal fun VeltazaApp.pollTrackers(now: Long) {
    val settings = config.settings
    val watchlist = config.watchlist
    val labels = RadioBookmarks.labels(watchlist)
    val names = config.fleets.associate { it.id to it.name }
    val heard = devices.devices.value.filter { it.kind == RadioKind.BLE && it.lastSeen > trackersPolledAt }
    trackersPolledAt = now
    val hears = heard.map { TrackerWatch.Hear(it, it.facts, it.fleetIds.mapNotNull(names::get), labels[it.key]) }
    val pass = TrackerWatch.PassRule(
        on = settings.trackerPassBy,
        performance = settings.intensity == ScanIntensity.PERFORMANCE,
        speedKnown = speed.known(now),
        highway = speed.highway(now),
    )
    val at = currentFix()
    if (settings.trackerPassTrace) tracePasses(hears, RadioBookmarks.mineKeys(watchlist), now, settings.demoMode)
    val shown = tracker.hear(
        hears, RadioBookmarks.mineKeys(watchlist), at?.first, at?.second, now,
        follow = settings.trackerFollow, places = settings.trackerPlaces,
        placeFresh = places.trackerPlaces(settings.trackerPlaces, now, devices.devices.value), pass = pass,
    ) ?: return
    syncTrackerShade(shown)
    val title = TrackerCopy.title(shown)
    if (settings.trackerBeep) reach.beep()
    if (settings.trackerVoice) reach.say(title)
    val device = heard.firstOrNull { it.key == shown.deviceKey }
    feed(AlertFeed.radioEvent(AlertFeed.KIND_TRACKER, title, now, device, config.fleets, customName = shown.name, rssi = shown.rssi, address = shown.mac))
}

/**
 * Appends a row to the tracker-pass trace for each tag in [hears] that reads as separated from its
 * owner, with the phone's speed, course and position; privacy mode ([coarse]) leaves the position out.
 */
private fun VeltazaApp.tracePasses(hears: List<TrackerWatch.Hear>, mine: Set<String>, now: Long, coarse: Boolean) {
    val at = fix
    val speed = at?.takeIf { it.hasSpeed() }?.speed?.toDouble()
    val course = at?.takeIf { it.hasBearing() }?.bearing?.toDouble() ?: Double.NaN
    trackerPass.append(
        TrackerWatch.separatedHits(hears, mine).joinToString("") {
            TrackerPassLine.format(now, it.mac, it.rssi, speed, course, at?.latitude, at?.longitude, coarse)
        },
    )
}

/** One cell reading: the cell watch's tick, and a warning for each episode it opens. */
internal fun VeltazaApp.tickCells(reading: CellReading, now: Long) {
    val settings = config.settings
    val at = fix
    val step = cells.tick(
        reading,
        CellFix(at?.latitude, at?.longitude, at?.takeIf { it.hasAccuracy() }?.accuracy, at?.takeIf { it.hasSpeed() }?.speed),
        CellSwitches(settings.cellWatch, settings.cellWarnNew, settings.cellWarnDrop, settings.cellLearnDays),
        now,
    )
    for (episode in step.fresh) {
        val line = CellCopy.sentence(episode.kind)
        if (settings.cellBeep) reach.beep()
        if (settings.cellVoice) reach.say(line)
        if (settings.cellShade) reach.notify(CELL_NOTE, line, CellCopy.body(episode.kind))
        feed(AlertFeed.radioEvent(AlertFeed.KIND_CELL, line, now))
    }
}

/**
 * One tick's collection sample, from the radio facts, the location switch and permission, the
 * battery floor and the last fix's age ([gnssRequested]: the scan asked for fixes). The store
 * folds it into its spans ([app.veltaza.domain.CollectionHealth.note]); the open sit keeps the
 * spans that reach into it, which its collection export writes.
 */
internal fun VeltazaApp.noteCollection(gnssRequested: Boolean, now: Long) {
    val radio = devices.stats.value.radio
    val paused = batteryFloor.value.step == BatteryFloorStep.STOPPED
    collection.note(
        CollectionSample(
            scanning = radio.scanning && !paused, batteryPaused = paused,
            locationPermission = RadioPermissions.granted(this),
            locationOn = getSystemService(LocationManager::class.java)?.isLocationEnabled == true,
            bleOn = radio.bleOn, bleRetrying = radio.bleRetrying, bleParked = radio.bleParked,
            bleStarting = radio.bleStarting, bleRunning = radio.bleRunning,
            wifiOn = radio.wifiOn, wifiWaitingOnOs = radio.wifiWaitingOnOs,
            gnssRequested = gnssRequested, gnssFixAgeMs = fix?.let { now - it.time },
        ),
        now,
    )
    val spans = collection.spans()
    scope.launch {
        sits.record { sit ->
            sit.collection.clear()
            sit.collection.addAll(spans.filter { it.endAt == 0L || it.endAt > sit.summary.startAt })
        }
    }
}

/** Sends [event] to the app that the alert-feed settings name, while they and privacy mode let it out. */
internal fun VeltazaApp.feed(event: AlertFeed.Event) {
    val settings = config.settings
    val at = currentFix()
    val extras = AlertFeed.extras(settings, keepPrivateRadios = settings.demoMode, event, at?.first, at?.second) ?: return
    AlertFeedSender(this).send(settings.alertFeedPackage, extras)
}
