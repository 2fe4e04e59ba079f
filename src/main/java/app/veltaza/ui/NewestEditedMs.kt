package app.veltaza.ui

import app.veltaza.data.FlockFiles
import app.veltaza.data.SensorList

/** Zero when no header can be read from the stored file. */
internal fun VeltazaViewModel.newestEditedMs(list: SensorList): Long =
    (FlockFiles.peek(app.filesDir, list)?.newestEditedSec ?: 0L) * 1000L
