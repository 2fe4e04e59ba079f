package app.veltaza.ui

import app.veltaza.data.FlockFiles
import app.veltaza.data.SensorList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Downloads [list] into the app's files directory and reports progress in [flow]:
 * below 100 the percent is stored, at 100 or more the download is marked done.
 */
suspend fun downloadSensorResult(
    model: VeltazaViewModel,
    list: SensorList,
    flow: MutableStateFlow<FlockLayerUi>,
) =
    FlockFiles.download(model.app.filesDir, list) { progress: Int ->
        flow.update { cur ->
            if (progress >= 100) {
                // Percent keeps its last value below 100; only downloadDone changes.
                cur.copy(downloadDone = true)
            } else {
                // update may rerun this lambda on contention, so it must stay side-effect free.
                cur.copy(percent = progress)
            }
        }
    }
