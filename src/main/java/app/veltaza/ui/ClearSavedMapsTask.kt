package app.veltaza.ui

import app.veltaza.data.PathTiles

// Drops every saved map tile.
suspend fun clearSavedMapsTask(model: VeltazaViewModel) {
    // Only saved tiles are cleared; tiles already shown in the model stay.
    PathTiles.clearSaved(model.app)
}
