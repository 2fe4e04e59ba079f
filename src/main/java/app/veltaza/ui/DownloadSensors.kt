package app.veltaza.ui

import app.veltaza.data.FlockFiles
import app.veltaza.data.SensorList
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Fetch one community flock file into app storage, showing its progress on [flow]
 * and returning its result.
 */
internal fun VeltazaViewModel.downloadSensors(
    list: SensorList,
    flow: MutableStateFlow<FlockLayerUi>,
): FlockFiles.Result =
    FlockFiles.download(app.filesDir, list) { percent -> setDownloadProgress(flow, percent) }
