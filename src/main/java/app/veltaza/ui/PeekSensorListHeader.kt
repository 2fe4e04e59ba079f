/*
 * Peeks at a sensor list stored under the app files directory.
 */
package app.veltaza.ui

import app.veltaza.data.FlockFiles
import app.veltaza.data.SensorList

private suspend fun peekSensorListHeader(model: VeltazaViewModel, list: SensorList) = FlockFiles.peek(model.app.filesDir, list)
