/*
 * Builds the body of the reports screen as one scrolling column that shows either the topic menu,
 * when no topic is set, or the page for exactly one topic. All state is hoisted: the class only
 * holds State and MutableState holders and callbacks built elsewhere, reads their values during
 * composition and writes them back from child callbacks. Picking a topic only writes its name into
 * topicName, and topic itself is a fixed constructor value, so the page changes only when a new
 * instance is built with the new topic. The path page ties the canvas's viewport, settled tile
 * window and in-progress drag window to the view model through pathViewport, pathTileWindow and
 * the one-slot pathDragWindow array.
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
import app.veltaza.domain.SitPathPlot
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.SectionCard
import app.veltaza.ui.component.SitPathCanvas
import app.veltaza.ui.component.rememberMapFooter

/**
 * Stores the topic as a plain string in the same form as ReportTopic.name, which ReportTopicList
 * passes, so the literal names written by the menu rows must match the constant names exactly.
 */
private fun setReportTopic(topic: MutableState<String?>, value: String) {
    topic.value = value
}

/**
 * Constructed with everything invoke needs; holders are read inside invoke rather than at
 * construction, so each recomposition sees their current values. pathDragWindow is a plain array
 * rather than state, so writing its single slot never triggers recomposition and only carries a
 * value between the drag callbacks.
 */
internal class ReportsScreenBody(
    private val scroll: ScrollState,
    private val topic: ReportTopic?,
    private val settings: AppSettings,
    private val ui: VeltazaUi,
    private val topicName: MutableState<String?>,
    private val vm: VeltazaViewModel,
    private val onOpenPlaceRadio: (String) -> Unit,
    private val onOpenAircraft: (String) -> Unit,
    private val exporting: Boolean,
    private val sitNameDraft: MutableState<String>,
    private val startSit: MutableState<Boolean>,
    private val renameSitId: MutableState<String>,
    private val renameDraft: MutableState<String>,
    private val deleteSitId: MutableState<String>,
    private val confirmDeleteAll: MutableState<Boolean>,
    private val pathModel: State<SitPathPlot.Model?>,
    private val onOpenPathRadio: (String) -> Unit,
    private val pathViewport: MutableState<SitPathPlot.Viewport?>,
    private val pathTileWindowKey: String,
    private val pathTileWindow: MutableState<DoubleArray?>,
    private val pathDragWindow: Array<DoubleArray?>,
    private val exportPicker: MutableState<String?>,
    private val sitPick: State<String?>,
    private val onSaveSitToStorage: () -> Unit,
    private val sitKind: State<String>,
    private val omitMine: State<Boolean>,
    private val logPick: State<String?>,
    private val onSaveToStorage: () -> Unit,
    private val logKind: State<String>,
    private val confirmClear: MutableState<Boolean>,
    private val onSignatureCandidates: () -> Unit,
    private val candidates: State<*>,
) {
    // Declared as an operator so an instance can be called like a composable lambda with the
    // padding a scaffold supplies.
    @Composable
    operator fun invoke(pad: PaddingValues) {
        // The outer padding is applied before scrolling and the inner padding after it, so the
        // scaffold insets stay fixed while the 8dp and 12dp gutters scroll with the content. The
        // path topic drops the horizontal gutter so the canvas spans the full width, and its text
        // and cards add their own 12dp back.
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(
                    horizontal = if (topic == ReportTopic.PATH) 0.dp else 12.dp,
                    vertical = 8.dp,
                ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // With no topic chosen, the menu is shown: the sit cards followed by one row per
            // topic.
            if (topic == null) {
                // In demo mode a notice is shown above the menu.
                if (settings.demoMode) {
                    Text(
                        text = LanguageText.text("ui.privacy.mode.debrief.compare"),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Each sit value is read here and each callback writes the same holder back, so
                // reading .value subscribes this composition and any edit redraws the cards with
                // the new value.
                SectionCard(title = LanguageText.text("reports.sits")) {
                    SitCards(
                        ui = ui,
                        vm = vm,
                        busy = exporting,
                        sitNameDraft = sitNameDraft.value,
                        onSitNameDraft = { sitNameDraft.value = it },
                        startSitOpen = startSit.value,
                        onStartSitOpen = { startSit.value = it },
                        renameSitId = renameSitId.value,
                        renameDraft = renameDraft.value,
                        onRenameSitId = { renameSitId.value = it },
                        onRenameDraft = { renameDraft.value = it },
                        deleteSitId = deleteSitId.value,
                        confirmDeleteAll = confirmDeleteAll.value,
                        onDeleteSitId = { deleteSitId.value = it },
                        onConfirmDeleteAll = { confirmDeleteAll.value = it },
                    )
                }
                // The list's rows carry ReportTopic values, and their names go straight into
                // topicName.
                ReportTopicList(
                    usingSitLabel(ui),
                    { setReportTopic(topicName, it.name) },
                )
                ReportTopicRow(
                    LanguageText.text("ui.seen.more.than.one"),
                    LanguageText.text("reports.places.blurb"),
                    { setReportTopic(topicName, "PLACES") },
                )
                ReportTopicRow(
                    LanguageText.text("reports.aircraft"),
                    LanguageText.text("reports.aircraft.blurb"),
                    { setReportTopic(topicName, "AIRCRAFT") },
                )
                ReportTopicRow(
                    LanguageText.text("reports.log.export"),
                    LanguageText.text("ui.export.file.current.log"),
                    { setReportTopic(topicName, "LOG") },
                )
                ReportTopicRow(
                    LanguageText.text("reports.candidates"),
                    LanguageText.text("ui.search.log.new.signatures"),
                    { setReportTopic(topicName, "CANDIDATES") },
                )
            }
            // These topic checks are separate ifs rather than a when, but topic holds one value,
            // so at most one page is ever drawn.
            if (topic == ReportTopic.PLACES) PlaceReportPage(ui, vm, onOpenPlaceRadio)
            if (topic == ReportTopic.AIRCRAFT) AircraftReportPage(ui, vm, onOpenAircraft)

            if (topic == ReportTopic.PATH) {
                val model = pathModel.value
                // A model is drawable only when it has no emptyHint; separately, it may still have
                // aircraft cards to list even when there is no path to plot.
                val drawable = model != null && model.emptyHint == null
                val hasAircraft = model != null && model.aircraftCards.isNotEmpty()
                // Three outcomes: a drawable model gets the full plot; a model with a hint but
                // some aircraft gets the hint plus the aircraft cards; a null model, or a hint
                // with no aircraft, gets only the fallback card.
                if (model != null && (drawable || hasAircraft)) {
                    // The view-model flows are collected only inside this branch, so nothing is
                    // subscribed while there is nothing to plot, and collection follows the
                    // lifecycle so it pauses when the screen is not at least started.
                    val tiles by vm.pathTiles.collectAsStateWithLifecycle()
                    val zoomIn by vm.pathZoomIn.collectAsStateWithLifecycle()
                    val uncovered by vm.pathUncovered.collectAsStateWithLifecycle()
                    val flockRevision by vm.flockRevision.collectAsStateWithLifecycle()
                    val shownCameras by vm.shownMapCameras.collectAsStateWithLifecycle()
                    // Works out which of the cameras the view model reports should be marked on
                    // the map, given the camera setting.
                    val marks = MapCameraMarks.onScreen(shownCameras, settings.mapCameras)
                    val aircraftTiles by vm.pathAircraftTiles.collectAsStateWithLifecycle()
                    val footer = rememberMapFooter(
                        settings.mapFooter,
                        ui.phoneLat,
                        ui.phoneLon,
                        settings.demoMode,
                    )
                    // The plot takes 46% of the screen height, clamped to 340 to 560dp: an 800dp
                    // screen gives 368dp, a 600dp screen's 276dp is raised to 340dp, and a 1400dp
                    // screen's 644dp is capped at 560dp.
                    val plotHeight = (LocalConfiguration.current.screenHeightDp * 0.46f)
                        .dp.coerceIn(340.dp, 560.dp)
                    // Wrapped in a lambda so the same aircraft card block, fed with the aircraft
                    // tiles, can be placed in both the drawable and the hint-only card.
                    val farCraft: @Composable () -> Unit = {
                        PathAircraftCards(
                            model = model,
                            settings = settings,
                            onOpen = onOpenPathRadio,
                            footer = footer,
                            tiles = aircraftTiles,
                        )
                    }
                    if (drawable) {
                        // Null when the model has no camera tally; otherwise the tally is filtered
                        // by the two layer settings.
                        val cameraTally = model.pathCameraTally?.let {
                            PathCameras.shownOnPath(it, settings.flockLayer, settings.sensorLayer)
                        }
                        val alerts = model.dots.size
                        val gnss = model.gnss.size
                        Column(Modifier.fillMaxWidth()) {
                            Text(
                                text = model.title,
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Spacer(Modifier.height(2.dp))
                            // The summary always has length and span; the alert and GNSS parts
                            // appear only when their counts are above zero. For example, 1 alert
                            // and 0 GNSS fixes adds " · 1 alert", while 3 alerts and 2 fixes adds
                            // " · 3 alerts · 2 GNSS".
                            val summary = StringBuilder().apply {
                                append(
                                    "${Geo.distanceText(model.lengthM)} path \u00b7 " +
                                        "${Geo.distanceText(model.spanM)} span"
                                )
                                if (alerts > 0) {
                                    append(" \u00b7 $alerts alert")
                                    if (alerts != 1) append("s")
                                }
                                if (gnss > 0) append(" \u00b7 $gnss GNSS")
                            }.toString()
                            Text(
                                text = summary,
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Spacer(Modifier.height(6.dp))
                            // The canvas has a single layer flag, so either setting turns camera
                            // drawing on, and the legend also needs the index to actually hold
                            // cameras.
                            val layersOn = settings.flockLayer || settings.sensorLayer
                            // Viewport changes are written to pathViewport and reported to the
                            // view model as whether a custom viewport is being held (non-null).
                            // Drag windows reach the view model at once, while the tile window is
                            // only updated once a window settles or a drag ends.
                            SitPathCanvas(
                                model = model,
                                tiles = tiles,
                                onAlert = onOpenPathRadio,
                                heightDp = plotHeight,
                                viewport = pathViewport.value,
                                onViewportChange = { viewport ->
                                    pathViewport.value = viewport
                                    vm.noteSitPathHold(viewport != null)
                                },
                                // The live footer only shows while the sit is still running.
                                footer = if (model.live) footer else null,
                                gnssDim = false,
                                zoomIn = zoomIn,
                                uncovered = uncovered,
                                flockLayer = layersOn,
                                flockIndex = vm.flockIndex,
                                flockRevision = flockRevision,
                                cameraMarks = marks,
                                onZoomIn = vm::zoomInSitPath,
                                showCameraLegend = layersOn && vm.flockIndex.hasCameras(),
                                onWindowSettled = { next ->
                                    if (SitPathPlot.tileWindowKey(next) != pathTileWindowKey) {
                                        // Written only when the settled window's key differs from
                                        // the current tile window key, so small moves inside the
                                        // same key cause no state write and no recomposition.
                                        pathTileWindow.value = next
                                    }
                                },
                                onWindowDrag = { next ->
                                    pathDragWindow[0] = next
                                    vm.refreshSitPathWindow(next[0], next[1], next[2], next[3], true)
                                },
                                onDragging = { dragging ->
                                    vm.noteSitPathDrag(dragging)
                                    // Once the drag ends, the last dragged window becomes the tile window.
                                    if (!dragging) {
                                        // The slot is read and cleared together, so a later drag
                                        // end with no new drag window cannot apply a stale window
                                        // a second time.
                                        val pending = pathDragWindow[0]
                                        pathDragWindow[0] = null
                                        if (pending != null &&
                                            SitPathPlot.tileWindowKey(pending) != pathTileWindowKey
                                        ) {
                                            // The same key check as for settled windows keeps a
                                            // drag that ends inside the current tile window from
                                            // replacing it.
                                            pathTileWindow.value = pending
                                        }
                                    }
                                },
                                reportMode = true,
                                dragToFill = true,
                            )
                            Spacer(Modifier.height(8.dp))
                            // The path details come first, then the aircraft cards, inside one
                            // card under the plot.
                            SectionCard(
                                title = LanguageText.text("reports.path"),
                                modifier = Modifier.padding(horizontal = 12.dp),
                                groupY = false,
                            ) {
                                PathReportDetails(
                                    model = model,
                                    cameraTally = cameraTally,
                                    settings = settings,
                                    onAlert = onOpenPathRadio,
                                )
                                farCraft()
                            }
                        }
                    } else {
                        // Reached only when the model has an emptyHint but lists aircraft, so the
                        // hint stands in for the plot and the aircraft cards are still shown.
                        SectionCard(
                            title = LanguageText.text("reports.path"),
                            modifier = Modifier.padding(horizontal = 12.dp),
                            groupY = false,
                        ) {
                            // emptyHint cannot be null on this branch because drawable is false
                            // while the model is present; orEmpty only satisfies the nullable
                            // type.
                            Text(
                                text = model.emptyHint.orEmpty(),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            farCraft()
                        }
                    }
                } else {
                    // Covers a model that is still null, which shows the fixed no-location text,
                    // and a model with a hint but no aircraft, which shows its own hint.
                    SectionCard(
                        title = LanguageText.text("reports.path"),
                        modifier = Modifier.padding(horizontal = 12.dp),
                        groupY = false,
                    ) {
                        Text(
                            text = model?.emptyHint
                                ?: LanguageText.text("ui.view.path.selected.sit"),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            if (topic == ReportTopic.DEBRIEF) {
                SectionCard(title = LanguageText.text("reports.debrief"), groupY = false) {
                    DebriefContent(ui, vm, exporting, settings)
                }
            }
            if (topic == ReportTopic.EXPORT) {
                // exportPicker is shared with the log page and passed down so the export content
                // can open the picker: only the value "sit" swaps this page to the sit signature
                // picker, and any other value, including "log", shows the export form.
                if (exportPicker.value == "sit") {
                    SectionCard(title = LanguageText.text("tab.signatures"), groupY = false) {
                        SitSignaturesContent(ui, exporting, vm, sitPick)
                    }
                } else {
                    SectionCard(title = LanguageText.text("reports.sit.export"), groupY = false) {
                        SitExportContent(
                            vm = vm,
                            ui = ui,
                            exporting = exporting,
                            onSaveToStorage = onSaveSitToStorage,
                            exportPicker = exportPicker,
                            sitKind = sitKind,
                            sitPick = sitPick,
                            omitMine = omitMine,
                        )
                    }
                }
            }
            if (topic == ReportTopic.COMPARE) {
                SectionCard(title = LanguageText.text("reports.compare"), groupY = false) {
                    CompareContent(ui, vm, exporting)
                }
            }
            if (topic == ReportTopic.LOG) {
                // The same shared picker state; only "log" opens the log signature picker here, so
                // a leftover "sit" value still shows the log export form.
                if (exportPicker.value == "log") {
                    SectionCard(title = LanguageText.text("tab.signatures"), groupY = false) {
                        LogSignaturesContent(ui, exporting, vm, logPick)
                    }
                } else {
                    SectionCard(title = LanguageText.text("ui.log.label"), groupY = false) {
                        LogExportContent(
                            ui = ui,
                            vm = vm,
                            settings = settings,
                            exporting = exporting,
                            onSaveToStorage = onSaveToStorage,
                            exportPicker = exportPicker,
                            logKind = logKind,
                            logPick = logPick,
                            omitMine = omitMine,
                            confirmClear = confirmClear,
                        )
                    }
                }
            }
            // The candidates page receives only the busy flag, the search callback and the untyped
            // candidates state, and that state's content is left to CandidatesContent to read.
            if (topic == ReportTopic.CANDIDATES) {
                SectionCard(title = LanguageText.text("reports.candidates"), groupY = false) {
                    CandidatesContent(exporting, onSignatureCandidates, candidates)
                }
            }
        }
    }
}
