/*
 * Renders the reports screen as one scrolling column whose contents depend on the selected topic.
 * With no topic it shows the sits card and rows that select a topic by writing its name into
 * topicName; each topic then shows its own page or card. All state is hoisted: the class only
 * reads or writes MutableState and State objects passed in by its caller, so the caller must keep
 * them alive across recompositions. The path topic is the most involved: it reads the path model,
 * collects several view-model flows, and drives a map canvas whose viewport and tile-window
 * callbacks write back into the shared states and the pathDragWindow array. The export and log
 * topics swap their card for a signature picker when exportPicker holds "sit" or "log".
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.AppSettings
import app.veltaza.domain.Geo
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapCameraMarks
import app.veltaza.domain.PathCameras
import app.veltaza.domain.SignatureCandidate
import app.veltaza.domain.SitPathPlot
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.SectionCard
import app.veltaza.ui.component.SitPathCanvas
import app.veltaza.ui.component.rememberMapFooter
import kotlin.ranges.coerceIn

/**
 * Holds the screen's hoisted state, the view model and navigation or save callbacks. The only
 * behaviour is invoke, which is called with the surrounding scaffold padding and draws everything
 * from these fields.
 */
internal class ReportsScreenContent(
    private val scroll: ScrollState,
    private val topic: ReportTopic?,
    private val settings: AppSettings,
    private val ui: VeltazaUi,
    private val topicName: MutableState<String>,
    private val vm: VeltazaViewModel,
    private val onOpenPlaceRadio: (RadioContext) -> Unit,
    private val onOpenAircraft: (AircraftGroup) -> Unit,
    private val exporting: Boolean,
    private val sitNameDraft: MutableState<String>,
    private val startSit: MutableState<Boolean>,
    private val renameSitId: MutableState<String?>,
    private val renameDraft: MutableState<String>,
    private val deleteSitId: MutableState<String?>,
    private val confirmDeleteAll: MutableState<Boolean>,
    private val pathModel: State<SitPathPlot.Model?>,
    private val onOpenPathRadio: (String) -> Unit,
    private val pathViewport: MutableState<SitPathPlot.Viewport?>,
    private val pathTileWindowKey: String,
    private val pathTileWindow: MutableState<DoubleArray?>,
    private val pathDragWindow: Array<DoubleArray?>,
    private val exportPicker: MutableState<String?>,
    private val sitPick: State<RadioPickState>,
    private val onSaveSitToStorage: () -> Unit,
    private val sitKind: State<ExportKind>,
    private val logPick: State<RadioPickState>,
    private val onSaveToStorage: () -> Unit,
    private val logKind: State<ExportKind>,
    private val confirmClear: MutableState<Boolean>,
    private val onSignatureCandidates: () -> Unit,
    private val candidates: State<List<SignatureCandidate>>,
) {
    @Composable
    operator fun invoke(pad: PaddingValues) {
        // The outer padding is applied before verticalScroll so the scroll area sits inside the
        // insets. The inner horizontal padding is zero for PATH so the map can span the full
        // width; the path texts and cards add their own 12 dp instead.
        Column(
            Modifier
                .padding(pad)
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(
                    horizontal = if (topic == ReportTopic.PATH) 0.dp else 12.dp,
                    vertical = 8.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Choosing a topic only writes its enum name into topicName. The four rows below write
            // literal strings, which match the ReportTopic entry names used later in this file.
            val openTopic = { t: ReportTopic -> topicName.value = t.name }
            // A null topic is the index view: sits card, topic list and extra topic rows.
            if (topic == null) {
                // The note is shown only in demo mode.
                if (settings.demoMode) {
                    Text(
                        LanguageText.text("ui.privacy.mode.debrief.compare"),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                SectionCard(LanguageText.text("reports.sits")) {
                    ReportsSitsContent(
                        ui, vm, exporting,
                        sitNameDraft, startSit, renameSitId, renameDraft, deleteSitId,
                        confirmDeleteAll,
                    )
                }
                // usingSitLabel(ui) is passed as the list's availability hint for topics.
                ReportTopicList(
                    topicAvailablePlace = usingSitLabel(ui),
                    openTopic = openTopic,
                )
                ReportTopicRow(LanguageText.text("ui.seen.more.than.one"), LanguageText.text("reports.places.blurb")) { topicName.value = "PLACES" }
                ReportTopicRow(LanguageText.text("reports.aircraft"), LanguageText.text("reports.aircraft.blurb"), { topicName.value = "AIRCRAFT" })
                ReportTopicRow(LanguageText.text("reports.log.export"), LanguageText.text("ui.export.file.current.log"), { topicName.value = "LOG" })
                ReportTopicRow(LanguageText.text("reports.candidates"), LanguageText.text("ui.search.log.new.signatures"), { topicName.value = "CANDIDATES" })
            }
            if (topic == ReportTopic.PLACES) {
                PlaceReportPage(ui, vm, onOpenPlaceRadio)
            }
            if (topic == ReportTopic.AIRCRAFT) {
                AircraftReportPage(ui, vm, onOpenAircraft)
            }
            // The map is drawn only when a model exists and it either has a path (no emptyHint) or
            // has aircraft cards. For example, a model with an emptyHint and two cards takes the
            // fallback card, and a null model takes the unavailable card.
            if (topic == ReportTopic.PATH) {
                val m = pathModel.value
                val hasPath = m != null && m.emptyHint == null
                val hasCards = m != null && m.aircraftCards.isNotEmpty()
                if (m != null && (hasPath || hasCards)) {
                    // These flows are collected only inside this branch, so they are gathered only
                    // while a model is available to show.
                    val tiles by vm.pathTiles.collectAsStateWithLifecycle()
                    val zoomIn by vm.pathZoomIn.collectAsStateWithLifecycle()
                    val flockRevision by vm.flockRevision.collectAsStateWithLifecycle()
                    val cams by vm.shownMapCameras.collectAsStateWithLifecycle()
                    // The cameras to mark are narrowed by the mapCameras setting before they reach
                    // the canvas.
                    val shownCams = MapCameraMarks.onScreen(cams, settings.mapCameras)
                    val acList by vm.pathAircraftTiles.collectAsStateWithLifecycle()
                    val footer = rememberMapFooter(
                        settings.mapFooter, ui.phoneLat, ui.phoneLon, settings.demoMode,
                    )
                    // Map height follows the screen, kept between 340 and 560 dp.
                    val mapH = (LocalConfiguration.current.screenHeightDp * .46f)
                        .dp.coerceIn(340.dp, 560.dp)
                    // One lambda is shared by the detail card and the fallback card, so the
                    // far-aircraft list looks the same in both.
                    val farCraftsContent = @Composable {
                        ReportsFarCraftContent(
                            m, settings, onOpenPathRadio, footer, acList,
                        )
                    }
                    if (m.emptyHint == null) {
                        // fullCount stays null when the model has no camera tally; otherwise it
                        // counts what the flock and sensor layer settings let through.
                        val fullCount = m.pathCameraTally?.let {
                            PathCameras.shownOnPath(it, settings.flockLayer, settings.sensorLayer)
                        }
                        // The summary counts alert dots and GNSS entries from the model lists.
                        val alerts = m.dots.size
                        val gnss = m.gnss.size
                        Column(Modifier.fillMaxWidth()) {
                            Text(m.title, Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                                    style = MaterialTheme.typography.bodyMedium,
                                    textAlign = TextAlign.Center)
                            Spacer(Modifier.height(2.dp))
                            // Example: 1 dot and 0 GNSS gives "… span · 1 alert"; 3 dots and 2
                            // GNSS gives "… span · 3 alerts · 2 GNSS". Zero counts add nothing.
                            Text(
                                buildString {
                                    append(Geo.distanceText(m.lengthM)).append(" path · ")
                                        .append(Geo.distanceText(m.spanM)).append(" span")
                                    if (alerts > 0) append(" · ").append(alerts)
                                        .append(" alert").append(if (alerts == 1) "" else "s")
                                    if (gnss > 0) append(" · ").append(gnss).append(" GNSS")
                                },
                                Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                                style = MaterialTheme.typography.bodyMedium,
                                textAlign = TextAlign.Center,
                            )
                            Spacer(Modifier.height(6.dp))
                            // The canvas is read-only and fitted to the path. Each viewport change
                            // is stored in pathViewport, and the view model is told whether a
                            // viewport is held (non-null). The footer is shown only for a live
                            // model. Camera refresh on select needs a visible layer and a
                            // non-empty flock index.
                            SitPathCanvas(
                                model = m,
                                tiles = tiles,
                                onTapRadio = onOpenPathRadio,
                                editable = false,
                                height = mapH,
                                viewport = pathViewport.value,
                                onViewport = {
                                    pathViewport.value = it
                                    vm.noteSitPathHold(it != null)
                                },
                                footer = if (m.live) footer else null,
                                zoomIn = zoomIn,
                                showCameras = settings.flockLayer || settings.sensorLayer,
                                cameras = vm.flockIndex,
                                flockRevision = flockRevision,
                                shownMapCameras = shownCams,
                                onRefreshTiles = vm::refreshPathTiles,
                                refreshSelectCameras = (settings.flockLayer || settings.sensorLayer) &&
                                    vm.flockIndex.hasCameras(),
                                // Only a window with a different key replaces the stored one.
                                onTileWindow = remember(pathTileWindowKey, pathTileWindow) {
                                    { window: DoubleArray ->
                                        if (SitPathPlot.tileWindowKey(window) != pathTileWindowKey) {
                                            pathTileWindow.value = window
                                        }
                                    }
                                },
                                // While dragging, remember the latest window and fetch its tiles.
                                onTileWindowLive = remember(pathDragWindow, vm) {
                                    { window: DoubleArray ->
                                        pathDragWindow[0] = window
                                        // The four window values are passed through in order, and
                                        // forceFresh asks for new tiles on every live update
                                        // during a drag.
                                        vm.refreshSitPathWindow(
                                            window[0], window[1], window[2], window[3],
                                            forceFresh = true,
                                        )
                                    }
                                },
                                // When the drag ends, the last live window is committed once.
                                onMapDragging = remember(vm, pathDragWindow, pathTileWindowKey, pathTileWindow) {
                                    { dragging: Boolean ->
                                        vm.noteSitPathDrag(dragging)
                                        // On drag end the slot is read and then cleared first, so
                                        // a later drag end with no new live window commits
                                        // nothing. pathDragWindow is a plain array, not state, so
                                        // the frequent writes during a drag cause no
                                        // recomposition. Because the remember keys include
                                        // pathTileWindowKey, the comparison always uses the
                                        // current key.
                                        if (!dragging) {
                                            val window = pathDragWindow[0]
                                            pathDragWindow[0] = null
                                            if (window != null && SitPathPlot.tileWindowKey(window) != pathTileWindowKey) {
                                                pathTileWindow.value = window
                                            }
                                        }
                                    }
                                },
                                fitToPath = true,
                                compact = true,
                            )
                            // The card gets its own 12 dp padding because the PATH column has
                            // none.
                            Spacer(Modifier.height(8.dp))
                            SectionCard(LanguageText.text("reports.path"), Modifier.padding(horizontal = 12.dp), false) {
                                    ReportsPathDetailContent(m, fullCount, farCraftsContent, settings, onOpenPathRadio)
                            }
                        }
                    } else {
                        // A model with an emptyHint but aircraft cards shows its hint content plus
                        // the far-aircraft list.
                        SectionCard(LanguageText.text("reports.path"), Modifier.padding(horizontal = 12.dp), false) {
                            ReportsPathFallback(m, farCraftsContent)
                        }
                    }
                } else {
                    // Reached when the model is null or has neither a path nor cards; the model,
                    // possibly null, is passed on as it is.
                    SectionCard(LanguageText.text("reports.path"), Modifier.padding(horizontal = 12.dp), false) {
                            ReportsPathUnavailable(m)
                    }
                }
            }
            // The debrief card is drawn without its default setting (the third argument is false),
            // like the other topic cards.
            if (topic == ReportTopic.DEBRIEF) {
                SectionCard(LanguageText.text("reports.debrief"), Modifier, false) {
                    ReportsDebriefContent(ui, vm, exporting, settings)
                }
            }
            if (topic == ReportTopic.EXPORT) {
                // While exportPicker holds "sit", the signature picker replaces the sit export
                // card. Writing another value through the export content returns to it.
                if (exportPicker.value == "sit") {
                    SectionCard(LanguageText.text("tab.signatures"), Modifier, false) {
                        ReportsSignatureSitContent(ui, exporting, vm, sitPick)
                    }
                } else {
                SectionCard(LanguageText.text("reports.sit.export"), Modifier, false) {
                    // ReportsSitExportContent is built first and then invoked with the card's
                    // scope as receiver, unlike the other contents, which are called directly.
                    ReportsSitExportContent(
                        vm, ui, exporting,
                        onSaveSitToStorage, exportPicker, sitKind, sitPick,
                    )(this)
                }
                }
            }
            // The compare card only needs ui, the view model and the exporting flag.
            if (topic == ReportTopic.COMPARE) {
                SectionCard(LanguageText.text("reports.compare"), Modifier, false) {
                    ReportsCompareContent(ui, vm, exporting)
                }
            }
            if (topic == ReportTopic.LOG) {
                // The same picker swap as for export, keyed on "log", with logPick holding the
                // selection.
                if (exportPicker.value == "log") {
                    SectionCard(LanguageText.text("tab.signatures"), Modifier, false) {
                        ReportsSignatureLogContent(ui, exporting, vm, logPick)
                    }
                } else {
                // The log export card shares exportPicker with sit export, and confirmClear lets
                // it ask before clearing the log.
                SectionCard(LanguageText.text("ui.log.label"), Modifier, false) {
                    ReportsLogExportContent(
                        ui, vm, settings, exporting,
                        onSaveToStorage, exportPicker, logKind,
                        logPick, confirmClear,
                    )
                }
                }
            }
            // The candidates card gets the candidate list state and the callback that starts the
            // search.
            if (topic == ReportTopic.CANDIDATES) {
                SectionCard(LanguageText.text("reports.candidates"), Modifier, false) {
                    ReportsCandidatesContent(exporting, onSignatureCandidates, candidates)
                }
            }
        }
    }
}
