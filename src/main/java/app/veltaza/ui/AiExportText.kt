/*
 * Assembles the full debrief prompt from the caller's sightings, path and reports plus app-wide
 * data read through the view model, then passes the text to MacUtil.redactPrivateText with demo
 * mode as its switch. When a SitDebrief source is given, its floods, GNSS, cells, swarms and
 * drone-near marks replace the live app values, while battery and quiet fall back to empty lists.
 * In demo mode a privacy notice is put in front of the result.
 */
package app.veltaza.ui

import app.veltaza.domain.AppSettings
import app.veltaza.domain.DebriefPlaces
import app.veltaza.domain.DebriefPrompt
import app.veltaza.domain.DebriefWindow
import app.veltaza.domain.Fleet
import app.veltaza.domain.FlockCamera
import app.veltaza.domain.GpsSample
import app.veltaza.domain.MacUtil
import app.veltaza.domain.PathCameras
import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.Sighting
import app.veltaza.domain.SitDebrief
import app.veltaza.domain.TrustedSitLine

/** Builds the debrief prompt; masks MAC tails, UAS ids, and GPS coordinates when demo mode is on. */
internal suspend fun aiExportText(
    model: VeltazaViewModel,
    devices: List<Sighting>,
    fleets: List<Fleet>,
    settings: AppSettings,
    now: Long,
    path: List<GpsSample>,
    places: DebriefPlaces,
    window: DebriefWindow,
    source: SitDebrief?,
    cameras: PathCameras.Report,
    trustedLines: List<TrustedSitLine>,
    savedCameras: List<FlockCamera>,
    collected: Pair<List<Sighting>, Boolean>,
): String {
    // Arguments are positional and must stay in DebriefPrompt.build's parameter order. The
    // watchlist is read four times, once each for labels, notes, alert keys and own keys. Place
    // snapshots are sent only when placeWatch is on.
    val text = DebriefPrompt.build(
        devices, fleets, settings, now, path, places, window,
        RadioBookmarks.labels(model.app.config.watchlist),
        RadioBookmarks.notes(model.app.config.watchlist),
        RadioBookmarks.alertDeviceKeys(model.app.config.watchlist),
        RadioBookmarks.mineKeys(model.app.config.watchlist),
        source?.floods ?: model.app.floodBursts(),
        source?.gnss ?: model.app.gnss.marks(),
        if (settings.placeWatch) model.app.places.snapshot() else emptyList(),
        cameras,
        trustedLines,
        source?.cells ?: model.app.cells.marks(),
        savedCameras,
        source?.swarms ?: model.app.remoteIdSwarm.bursts(),
        source?.battery.orEmpty(),
        source?.droneNear ?: model.app.droneNearMarks(),
        source?.quiet.orEmpty(),
        collected.first,
        collected.second,
    )
    // Redaction keys join device MACs with trusted-line BSSIDs, so a BSSID that appears only in
    // trusted lines is still passed. Sightings without a UAS id are dropped by mapNotNull.
    val private = MacUtil.redactPrivateText(
        text,
        stableMacKeys = devices.map { it.mac } + trustedLines.map { it.bssid },
        uasIds = devices.mapNotNull { it.payloadUasId },
        active = settings.demoMode,
    )
    return if (settings.demoMode) {
        "Privacy mode: MAC tails are **:**:**. UAS ids and GPS coordinates are masked. Logs on the phone are unchanged.\n\n$private"
    } else private
}
