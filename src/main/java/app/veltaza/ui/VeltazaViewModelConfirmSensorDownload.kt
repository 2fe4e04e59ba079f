/*
 * Runs one sensor-list download on IO and maps its outcome onto the layer's MutableStateFlow as
 * saved, unchanged or failed. A save marks the layer active and then either syncs, if that list's
 * setting is already on, or switches the setting on. Failures and thrown exceptions both go to
 * sensorDownloadFailed.
 */
package app.veltaza.ui

import app.veltaza.data.FlockFiles
import app.veltaza.data.SensorList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.CancellationException

/** Fetches the sensor list on IO, then reflects the outcome in the layer state and settings. */
private suspend fun VeltazaViewModel.confirmSensorDownload(
  flow: MutableStateFlow<FlockLayerUi>,
  list: SensorList,
) {
  try {
    when (val result = withContext(Dispatchers.IO) { confirmSensorDownloadResult(list, flow) }) {
      is FlockFiles.Fetch.Saved -> {
        flow.update {
          note(it)
            .copy(
              downloading = false,
              downloadPercent = 100,
              working = false,
              checkedAt = result.savedAt,
              active = true,
            )
        }
        // PLATES follows the flockLayer setting and every other list follows sensorLayer.
        val listOn = if (list == SensorList.PLATES) app.config.settings.flockLayer else app.config.settings.sensorLayer
        // With the setting off, only that list's flag becomes true and the other keeps its value;
        // for example, PLATES sets flockLayer and leaves sensorLayer unchanged.
        if (listOn) app.syncFlock(true) else updateSettings {
          val plates = list == SensorList.PLATES
          it.copy(
            flockLayer = if (plates) true else it.flockLayer,
            sensorLayer = if (plates) it.sensorLayer else true,
          )
        }
      }
      FlockFiles.Fetch.Current -> {
        // A list already on disk means the server copy is unchanged; otherwise the first download failed.
        val hasLocalFile = runCatching { FlockFiles.peek(app.filesDir, list) != null }.getOrDefault(false)
        flow.update {
          note(it, if (hasLocalFile) "settings.layer.current" else "settings.layer.failed.first")
            .copy(downloading = false, working = false)
        }
      }
      is FlockFiles.Fetch.Failed ->
        sensorDownloadFailed(list, result.reason, result.code)
    }
  } catch (e: CancellationException) {
    // Cancellation clears the busy flags but is rethrown, so the coroutine still ends as
    // cancelled.
    flow.update { it.copy(downloading = false, working = false) }
    throw e
  } catch (e: Exception) {
    // Any other exception is reported as a failure with code 0 and a reason taken from
    // FlockFiles.failReason.
    sensorDownloadFailed(list, FlockFiles.failReason(e), 0)
  }
}
