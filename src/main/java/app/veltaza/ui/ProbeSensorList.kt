package app.veltaza.ui

import app.veltaza.data.FlockFiles
import app.veltaza.data.SensorList

/** Probes the given sensor list against the app's files directory. */
internal fun VeltazaViewModel.probeSensorList(list: SensorList) =
    FlockFiles.probe(app.filesDir, list)
