package app.veltaza.ui

import androidx.lifecycle.viewModelScope
import app.veltaza.data.FlockFiles
import app.veltaza.data.SensorList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The download state that goes with [list]. */
internal fun VeltazaViewModel.sensorUiOf(list: SensorList): MutableStateFlow<FlockLayerUi> =
    if (list == SensorList.PLATES) _flockUi else _sensorUi

/**
 * Turns a camera layer on or off. A layer with no saved list asks to download it first; the
 * layer comes on once the download is saved.
 */
internal fun VeltazaViewModel.setSensorLayer(list: SensorList, on: Boolean) {
    if (on && sensorUiOf(list).value.savedAt <= 0L) {
        askSensorDownload(list, update = false)
        return
    }
    updateSettings { if (list == SensorList.PLATES) it.copy(flockLayer = on) else it.copy(sensorLayer = on) }
}

/** Shows the question before [list] downloads; [update] words it for a list already saved. */
internal fun VeltazaViewModel.askSensorDownload(list: SensorList, update: Boolean) {
    sensorUiOf(list).update { it.copy(confirm = true, confirmUpdate = update) }
}

/** Reads what each saved list's header says: when it was saved, how complete and how dated. */
internal suspend fun VeltazaViewModel.refreshSensorLists() {
    val heads = withContext(Dispatchers.IO) { SensorList.entries.associateWith { FlockFiles.peek(app.filesDir, it) } }
    heads.forEach { (list, head) ->
        sensorUiOf(list).update {
            if (head == null) it.copy(savedAt = 0L)
            else it.copy(
                savedAt = head.savedAt,
                fullList = !list.refillFlockOnly || head.version >= FlockFiles.ALL_PLATES,
                dated = head.version >= FlockFiles.FORMAT,
                newestEditedMs = head.newestEditedSec * 1000L,
            )
        }
    }
}

/**
 * Downloads [list] (answered 304 when unchanged), then turns its layer on, or reloads the
 * cameras when it was on already. A failure leaves the saved list as it was, with a note why.
 */
internal fun VeltazaViewModel.startSensorDownload(list: SensorList) {
    val flow = sensorUiOf(list)
    if (flow.value.busy) return
    flow.update { it.copy(confirm = false, confirmUpdate = false, busy = true, percent = 0, processing = false, noticeKey = null, noticeCode = "", noticeKeep = false) }
    viewModelScope.launch {
        val fetch = withContext(Dispatchers.IO) {
            FlockFiles.download(app.filesDir, list) { pct ->
                // The screen reads the state on the main thread, so the progress goes there.
                viewModelScope.launch { flow.update { if (pct >= 100) it.copy(processing = true) else it.copy(percent = pct) } }
            }
        }
        val kept = withContext(Dispatchers.IO) { FlockFiles.peek(app.filesDir, list) != null }
        flow.update { it.copy(busy = false, processing = false) }
        when (fetch) {
            is FlockFiles.Fetch.Saved -> {
                refreshSensorLists()
                val on = if (list == SensorList.PLATES) app.config.settings.flockLayer else app.config.settings.sensorLayer
                if (on) app.syncFlock(true)
                else updateSettings { if (list == SensorList.PLATES) it.copy(flockLayer = true) else it.copy(sensorLayer = true) }
            }
            FlockFiles.Fetch.Current -> flow.update {
                it.copy(noticeKey = if (kept) "settings.layer.current" else "settings.layer.failed.first")
            }
            is FlockFiles.Fetch.Failed -> flow.update {
                it.copy(noticeKey = failureKey(fetch.reason, fetch.code), noticeCode = if (fetch.code > 0) "${fetch.code}" else "", noticeKeep = kept)
            }
        }
    }
}

/** The note for a failed download's [reason]. */
private fun failureKey(reason: FlockFiles.Reason, code: Int): String = when (reason) {
    FlockFiles.Reason.REACH -> "settings.layer.failed.reach"
    FlockFiles.Reason.TRUST -> "settings.layer.failed.trust"
    FlockFiles.Reason.SERVER -> if (code > 0) "settings.layer.failed.server.code" else "settings.layer.failed.server"
    FlockFiles.Reason.SPACE -> "settings.layer.failed.space"
    FlockFiles.Reason.LARGE -> "settings.layer.failed.large"
    FlockFiles.Reason.EMPTY -> "settings.layer.failed.empty"
    FlockFiles.Reason.READ -> "settings.layer.failed.read"
    FlockFiles.Reason.SAVE -> "settings.layer.failed.save"
    FlockFiles.Reason.OTHER -> "settings.layer.failed.first"
}
