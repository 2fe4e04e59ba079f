/*
 * Runs one sensor-list download as a suspend extension on the view model, doing file work on the
 * IO dispatcher and publishing each outcome through the shared _flockUi flow. The fetch result
 * picks the branch: a saved file sets the finished progress and resyncs or enables the matching
 * layer, a Current result only leaves a note, and a failed fetch goes to sensorDownloadFailed.
 */
package app.veltaza.ui

import app.veltaza.data.FlockFiles
import app.veltaza.data.SensorList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** The download work for [confirmSensorDownload]: fetch the list off the main thread;
 *  once it is saved, show its newest entry and resync or switch on the matching layer.
 *  Cancellation clears the progress and propagates; a failure hands off to
 *  [sensorDownloadFailed]. */
internal suspend fun VeltazaViewModel.confirmSensorDownloadWork(
    _flockUi: MutableStateFlow<FlockLayerUi>,
    list: SensorList,
) {
    try {
        val fetch = withContext(Dispatchers.IO) { fetchSensorDownload(list, _flockUi) }
        if (fetch is FlockFiles.Fetch.Saved) {
            val newest = withContext(Dispatchers.IO) { newestMs(list) }
            _flockUi.update {
                it.note(key = null).copy(
                    fetching = false, fetchDone = 100, saved = false,
                    savedAtMs = fetch.savedAt, relFirst = true, relSecond = true, newestMs = newest,
                )
            }
            // Layer already on: resync it; otherwise switch it on.
            val feed = if (list == SensorList.PLATES) app.config.settings.flockLayer else app.config.settings.sensorLayer
            // PLATES pairs with flockLayer and every other list with sensorLayer, and the same
            // pairing picks which flag is switched on below.
            if (feed) {
                app.syncFlock(true)
            } else {
                updateSettings { s ->
                    if (list == SensorList.PLATES) s.copy(flockLayer = true) else s.copy(sensorLayer = true)
                }
            }
        } else if (fetch == FlockFiles.Fetch.Current) {
            // Any exception from peek counts as no stored file, so the failed-first note shows
            // whenever no earlier copy can be read.
            val fallback = runCatching { FlockFiles.peek(app.filesDir, list) != null }.getOrDefault(false)
            _flockUi.update {
                it.note(
                    key = if (fallback) "settings.layer.current" else "settings.layer.failed.first",
                ).copy(fetching = false, saved = false)
            }
        } else if (fetch is FlockFiles.Fetch.Failed) {
            sensorDownloadFailed(list, fetch.reason, fetch.code)
        }
    } catch (e: CancellationException) {
        // Cancelled mid-fetch: clear the progress state before propagating.
        _flockUi.update { it.copy(fetching = false, saved = false) }
        throw e
    } catch (e: Exception) {
        // Any other exception takes the same failure path, with its reason from
        // FlockFiles.failReason and a code of 0.
        sensorDownloadFailed(list, FlockFiles.failReason(e), 0)
    }
}
