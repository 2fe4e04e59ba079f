package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.activity.compose.BackHandler
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.SitPathPlot
import app.veltaza.ui.component.SitPathCanvas
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.SectionCard

/**
 * The reports tab: the sits card, then one row per report. The sit drafts and prompts live here
 * so they survive a rotation. Candidates opens its own route through [onSignatureCandidates]; the
 * path, places and aircraft rows open their pages, and back returns to the list.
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
    val topicName = rememberSaveable { mutableStateOf<String?>(null) }
    val topic = ReportTopic.entries.firstOrNull { it.name == topicName.value }
    val pathViewport = remember { mutableStateOf<SitPathPlot.Viewport?>(null) }
    BackHandler(topic != null) { topicName.value = null }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (topic == null) {
            SectionCard(LanguageText.text("reports.sits")) {
                ReportsSitsContent(ui, vm, exporting, sitNameDraft, startSit, renameSitId, renameDraft, deleteSitId, confirmDeleteAll)
            }
            // The export pages are not built yet: their rows open nothing.
            ReportTopicList(topicAvailablePlace = usingSitLabel(ui), openTopic = { if (it == ReportTopic.PATH) topicName.value = it.name })
            ReportTopicRow(LanguageText.text("ui.seen.more.than.one"), LanguageText.text("reports.places.blurb")) { topicName.value = "PLACES" }
            ReportTopicRow(LanguageText.text("reports.aircraft"), LanguageText.text("reports.aircraft.blurb")) { topicName.value = "AIRCRAFT" }
            ReportTopicRow(LanguageText.text("reports.log.export"), LanguageText.text("ui.export.file.current.log")) { }
            ReportTopicRow(LanguageText.text("reports.candidates"), LanguageText.text("ui.search.log.new.signatures"), onSignatureCandidates)
        }
        if (topic == ReportTopic.PLACES) PlaceReportPage(ui, vm, onOpenPlaceRadio)
        if (topic == ReportTopic.AIRCRAFT) AircraftReportPage(ui, vm, onOpenAircraft)
        if (topic == ReportTopic.PATH) {
            val m by vm.pathModel.collectAsStateWithLifecycle()
            // The open sit's path grows while the page shows.
            LaunchedEffect(Unit) { PollSitPath(vm).run() }
            val model = m
            SectionCard(LanguageText.text("reports.path")) {
                if (model == null || model.emptyHint != null) {
                    ReportsPathUnavailable(model)
                } else {
                    val tiles by vm.pathTiles.collectAsStateWithLifecycle()
                    val zoomIn by vm.pathZoomIn.collectAsStateWithLifecycle()
                    val acList by vm.pathAircraftTiles.collectAsStateWithLifecycle()
                    Text(model.title, style = MaterialTheme.typography.bodyMedium)
                    SitPathCanvas(
                        model = model,
                        tiles = tiles,
                        height = 340.dp,
                        onTapRadio = onOpenPathRadio,
                        editable = false,
                        viewport = pathViewport.value,
                        onViewport = {
                            pathViewport.value = it
                            vm.noteSitPathHold(it != null)
                        },
                        zoomIn = zoomIn,
                    )
                    ReportsPathDetailContent(model, null, { ReportsFarCraftContent(model, ui.settings, onOpenPathRadio, null, acList) }, ui.settings, onOpenPathRadio)
                }
            }
        }
    }
}
