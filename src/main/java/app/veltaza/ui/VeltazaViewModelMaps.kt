/*
 * Imports the picked files one at a time on the IO dispatcher and turns each result into
 * view-model state: a kept file becomes the selected offline map, and a refused one sets a note
 * key. Each kept file overwrites the selection, so the last kept file wins. The same holds for
 * refusal notes.
 */
package app.veltaza.ui

import android.net.Uri
import app.veltaza.data.OfflineImport
import app.veltaza.domain.OfflineMapRefusal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the picked map files into the app, one after another. Each one kept becomes the map
 * drawn; a refused one says why.
 */
internal suspend fun VeltazaViewModel.importOfflineMapFiles(uris: List<Uri>) {
    offlineImporting.value = true
    for (uri in uris) {
        // The progress callback is empty, so the screen sees only the importing flag and no
        // per-file progress.
        when (val result = withContext(Dispatchers.IO) { app.offlineMaps.import(app, uri) { _, _ -> } }) {
            is OfflineImport.Kept -> updateSettings { it.copy(offlineMapId = result.entry.id, offlineMapName = result.entry.label) }
            is OfflineImport.Refused -> offlineRefusal.value = refusalKey(result.reason)
        }
    }
    // The list is read once after the loop, so it shows every file kept in this batch.
    offlineMaps.value = withContext(Dispatchers.IO) { app.offlineMaps.list() }
    offlineImporting.value = false
}

private fun refusalKey(reason: OfflineMapRefusal): String = when (reason) {
    OfflineMapRefusal.STORAGE -> "map.offline.storage"
    OfflineMapRefusal.COPY -> "map.offline.copy"
    OfflineMapRefusal.NOT_MAP -> "map.offline.notmap"
    OfflineMapRefusal.VECTOR -> "map.offline.vector"
    OfflineMapRefusal.FORMAT -> "map.offline.format"
    OfflineMapRefusal.TABLE -> "map.offline.table"
    OfflineMapRefusal.EMPTY -> "map.offline.empty"
    OfflineMapRefusal.OPEN -> "map.offline.open"
    OfflineMapRefusal.MISSING -> "map.offline.again"
}
