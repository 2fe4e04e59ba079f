package app.veltaza.ui

import androidx.lifecycle.viewModelScope
import app.veltaza.data.SitStore
import app.veltaza.domain.SitFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Reads the sit the path page shows into [VeltazaViewModel.sitPath]: the open sit as recorded so
 * far, else the selected saved one, else none. Runs on every sit update and on the page's poll.
 */
internal fun VeltazaViewModel.refreshSitPath() {
    viewModelScope.launch { sitPath.value = shownSit(app.sits) }
}

private suspend fun shownSit(sits: SitStore): SitFile? {
    sits.publishMutex.withLock { sits.open?.toFile() }?.let { return it }
    val id = sits.ui.value.selectedId ?: return null
    return withContext(Dispatchers.IO) { sits.sitFile(id) }
}
