/*
 * Delegates to debriefCameras with the saved cameras and returns its result.
 */
package app.veltaza.ui

import app.veltaza.domain.FlockCamera

private suspend fun VeltazaViewModel.fieldDebriefCameras(
  savedCameras: List<FlockCamera>,
) =
  debriefCameras(savedCameras)
