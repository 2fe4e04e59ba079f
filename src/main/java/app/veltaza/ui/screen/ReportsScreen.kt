package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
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
 * so they survive a rotation. Candidates opens its own route through [onSignatureCandidates].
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
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        SectionCard(LanguageText.text("reports.sits")) {
            ReportsSitsContent(ui, vm, exporting, sitNameDraft, startSit, renameSitId, renameDraft, deleteSitId, confirmDeleteAll)
        }
        // The sit reports' pages are not built yet: their rows open nothing.
        ReportTopicList(topicAvailablePlace = usingSitLabel(ui), openTopic = { })
        ReportTopicRow(LanguageText.text("ui.seen.more.than.one"), LanguageText.text("reports.places.blurb")) { }
        ReportTopicRow(LanguageText.text("reports.aircraft"), LanguageText.text("reports.aircraft.blurb")) { }
        ReportTopicRow(LanguageText.text("reports.log.export"), LanguageText.text("ui.export.file.current.log")) { }
        ReportTopicRow(LanguageText.text("reports.candidates"), LanguageText.text("ui.search.log.new.signatures"), onSignatureCandidates)
    }
}
