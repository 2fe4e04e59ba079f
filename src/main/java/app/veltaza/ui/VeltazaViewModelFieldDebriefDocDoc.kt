/*
 * Builds a debrief document by passing the sightings, fleets, settings, path, places and window to
 * DebriefReport.document, along with labels, notes and keys taken from the watchlist. It then
 * applies withDemoMacs to the result, using the device MACs, the trusted-line BSSIDs and the
 * sightings' UAS ids. Most mark lists come from the stored SitDebrief and fall back to live app
 * state. Battery and quiet marks fall back to empty lists instead. Place snapshots are included
 * only when settings.placeWatch is on.
 */
package app.veltaza.ui

import app.veltaza.domain.AppSettings
import app.veltaza.domain.BatteryMark
import app.veltaza.domain.CellMark
import app.veltaza.domain.DebriefDoc
import app.veltaza.domain.DebriefPlaces
import app.veltaza.domain.DebriefReport
import app.veltaza.domain.DebriefWindow
import app.veltaza.domain.DroneNearMark
import app.veltaza.domain.Fleet
import app.veltaza.domain.FlockCamera
import app.veltaza.domain.FloodBurst
import app.veltaza.domain.GnssMark
import app.veltaza.domain.GpsSample
import app.veltaza.domain.PathCameras
import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.Sighting
import app.veltaza.domain.SitDebrief
import app.veltaza.domain.SwarmBurst
import app.veltaza.domain.TrustedSitLine

/**
 * The first element of collected must be a List, and its element type is not checked at the cast.
 * The second must be a Boolean, or invoke throws ClassCastException.
 */
class VeltazaViewModelFieldDebriefDocDoc(
    private val devices: List<Sighting>,
    private val fleets: List<Fleet>,
    private val settings: AppSettings,
    private val path: List<GpsSample>,
    private val now: Long,
    private val places: DebriefPlaces,
    private val window: DebriefWindow,
    private val model: VeltazaViewModel,
    private val source: SitDebrief?,
    private val cameras: PathCameras.Report,
    private val trustedLines: List<TrustedSitLine>,
    private val savedCameras: List<FlockCamera>,
    private val collected: Pair<*, *>
) {
    /**
     * When source is null, or its field is null, floods, gnss, cells, swarms and droneNear are
     * read live from model.app. The demo MAC list puts device MACs before trusted BSSIDs, so an
     * address found in both appears twice.
     */
    operator fun invoke(): DebriefDoc =
        DebriefReport.document(
            devices, fleets, settings, path, now, places, window,
            RadioBookmarks.labels(model.app.config.watchlist),
            RadioBookmarks.notes(model.app.config.watchlist),
            RadioBookmarks.alertDeviceKeys(model.app.config.watchlist),
            RadioBookmarks.watchedFleetIds(model.app.config.watchlist),
            RadioBookmarks.mineKeys(model.app.config.watchlist),
            source?.floods ?: model.app.floodBursts(),
            source?.gnss ?: model.app.gnss.marks(),
            if (settings.placeWatch) model.app.places.snapshot() else emptyList(),
            cameras, trustedLines,
            source?.cells ?: model.app.cells.marks(), savedCameras,
            source?.swarms ?: model.app.remoteIdSwarm.bursts(),
            source?.battery.orEmpty(),
            source?.droneNear ?: model.app.droneNearMarks(),
            source?.quiet.orEmpty(),
            collected.first as List<app.veltaza.domain.MissionLogEntry>,
            collected.second as Boolean
        ).withDemoMacs(
            devices.map { it.mac } + trustedLines.map { it.bssid },
            settings.demoMode,
            devices.mapNotNull { it.payloadUasId }
        )
}
