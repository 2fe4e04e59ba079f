package app.veltaza.ui.screen

import androidx.activity.compose.BackHandler
import androidx.compose.material3.Scaffold
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.SitPathPlot
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/**
 * The reports tab: the sits card and the report topics ([ReportsScreenContent]), or the topic chosen,
 * until back returns to the list. The sit drafts and prompts live here so they survive a rotation;
 * the path page's camera and tile window live here while it shows, and it polls the open sit.
 */
@Composable
fun ReportsScreen(
    ui: VeltazaUi,
    vm: VeltazaViewModel,
    exporting: Boolean,
    onSaveExport: () -> Unit,
    onSaveSitExport: () -> Unit,
    onSignatureCandidates: () -> Unit,
    onOpenPathRadio: (String) -> Unit,
    onOpenPlaceRadio: (String) -> Unit,
    onOpenAircraft: (String) -> Unit,
) {
    val sitNameDraft = rememberSaveable { mutableStateOf("") }
    val startSit = rememberSaveable { mutableStateOf(false) }
    val renameSitId = rememberSaveable { mutableStateOf<String?>(null) }
    val renameDraft = rememberSaveable { mutableStateOf("") }
    val deleteSitId = rememberSaveable { mutableStateOf<String?>(null) }
    val confirmDeleteAll = rememberSaveable { mutableStateOf(false) }
    val topicName = rememberSaveable { mutableStateOf("") }
    val topic = ReportTopic.entries.firstOrNull { it.name == topicName.value }
    val pathModel = vm.pathModel.collectAsStateWithLifecycle()
    val pathViewport = remember { mutableStateOf<SitPathPlot.Viewport?>(null) }
    val pathTileWindow = remember { mutableStateOf<DoubleArray?>(null) }
    val pathTileWindowKey = pathTileWindow.value?.let(SitPathPlot::tileWindowKey).orEmpty()
    val pathDragWindow = remember { arrayOfNulls<DoubleArray>(1) }
    val exportPicker = rememberSaveable { mutableStateOf<String?>(null) }
    // Back closes the topic and its signature picker, as the bar's back arrow does.
    BackHandler(topic != null) { exportPicker.value = null; topicName.value = "" }
    val sitPick = vm._sitExportPick.collectAsStateWithLifecycle()
    val sitKind = vm._sitExportKind.collectAsStateWithLifecycle()
    val logPick = vm._logExportPick.collectAsStateWithLifecycle()
    val logKind = vm._logExportKind.collectAsStateWithLifecycle()
    val confirmClear = rememberSaveable { mutableStateOf(false) }
    val candidatesState by vm.candidates.collectAsStateWithLifecycle()
    val candidates = remember { derivedStateOf { candidatesState.report?.families.orEmpty() } }
    if (topic == ReportTopic.PATH) {
        val held = pathViewport.value != null
        // The open sit's path grows while the page shows; a held map loads the tiles of its window.
        LaunchedEffect(Unit) { PollSitPath(vm).run() }
        LaunchedEffect(held, pathTileWindowKey) { RefreshPathWindow(held, vm, pathTileWindow).run() }
        DisposableEffect(Unit) { onDispose { SitPathDisposable(vm).dispose() } }
    }
    // The nested bar names the open topic or picker, and its back arrow closes them.
    Scaffold(topBar = { TopicTopBar(topic, exportPicker, topicName)() }) { pad ->
        ReportsScreenContent(
            rememberScrollState(), topic, ui.settings, ui, topicName, vm, onOpenPlaceRadio, onOpenAircraft, exporting,
            sitNameDraft, startSit, renameSitId, renameDraft, deleteSitId, confirmDeleteAll,
            pathModel, onOpenPathRadio, pathViewport, pathTileWindowKey, pathTileWindow, pathDragWindow,
            exportPicker, sitPick, onSaveSitExport, sitKind, logPick, onSaveExport, logKind, confirmClear,
            onSignatureCandidates, candidates,
        )(pad)
    }
}
