/*
 * Builds the cell-watch topic: its switches and warning settings, then the learned places, and
 * swaps the whole list for one place's detail once a place is opened. The opened place is held
 * only as an id in remembered state and is looked up again in the current book on each
 * recomposition. Opening a place also hands the caller a closer through onPlaceOpen, and
 * confirming the forget dialog clears both the local selection and that closer. Every setting
 * change goes through vm.updateSettings with a copy of the settings.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.AppSettings
import app.veltaza.domain.CellPlace
import app.veltaza.domain.CellWatch
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.SectionCard
import app.veltaza.ui.component.VeltazaSwitch
import app.veltaza.ui.component.WarningReachCard
import java.text.SimpleDateFormat

/** The learning windows the cell topic offers, in days; 0 learns nothing quietly. */
private val LEARN_DAYS = listOf(0 to "cell.learn.none", 1 to "trusted.day.1", 3 to "trusted.day.3", 7 to "trusted.day.7")

/**
 * The cell topic: the cell watch's switches, then the places it learned, grouped by when they
 * were last visited, nearest first. Opening a place shows its cells; [onPlaceOpen] is handed the
 * way to close it again, so Back closes the place before the topic, and null once forgetting the
 * place closed it, so that the next Back leaves the topic.
 */
@Composable
internal fun CellWatchPage(
    vm: VeltazaViewModel,
    settings: AppSettings,
    phoneLat: Double?,
    phoneLon: Double?,
    onPlaceOpen: ((() -> Unit)?) -> Unit,
    modifier: Modifier,
) {
    // Collected with the lifecycle, so view model changes such as a forgotten place or a removed
    // cell recompose this page.
    val book by vm.cellBook.collectAsStateWithLifecycle()
    // Only the id is remembered, and the lookup below fetches the current copy of the place each
    // time, so a place missing from the book falls back to the list.
    var opened by remember { mutableStateOf<String?>(null) }
    // A non-null place here shows the confirmation dialog; it is set both by a row's Forget and by
    // the detail's Forget.
    var forget by remember { mutableStateOf<CellPlace?>(null) }
    // Remembered so the formatter is built once, in the app's chosen date locale.
    val seen = remember { SimpleDateFormat("MMM d, HH:mm", LanguageText.dateLocale()) }
    // The time is read on each recomposition and feeds both the band grouping and the remaining
    // learn time, so those only move when something else recomposes the page.
    val now = System.currentTimeMillis()
    // Demo mode doubles as privacy here: it is passed to every place title and cell line, and it
    // hides the map.
    val privacy = settings.demoMode
    val openPlace = book.places.firstOrNull { it.id == opened }
    // Confirming forgets the place in the view model, closes any open detail and hands onPlaceOpen
    // null, so Back no longer tries to close a place that is gone.
    forget?.let { place ->
        AlertDialog(
            onDismissRequest = { forget = null },
            confirmButton = {
                TextButton({ vm.forgetCellPlace(place.id); forget = null; opened = null; onPlaceOpen(null) }) { Text(LanguageText.text("cell.forget")) }
            },
            dismissButton = { TextButton({ forget = null }) { Text(LanguageText.text("ui.not.now")) } },
            text = { Text(LanguageText.text("cell.forget.ask")) },
        )
    }
    // While a place is open, its detail replaces the whole topic, and the early return skips
    // building the list and the map.
    if (openPlace != null) {
        CellPlaceDetail(
            openPlace, seen, settings.onlineLookup, privacy,
            onRemoveCell = { key -> vm.removeCell(openPlace.id, key) },
            onForget = { forget = openPlace },
            modifier = modifier,
        )
        return
    }
    // arrange groups the places into bands by last visit, nearest first, using the phone position
    // and the same now as the rows.
    val roll = CellWatch.arrange(book.places, phoneLat, phoneLon, now)
    // Opening stores the id and gives the caller a closer that only clears it, so Back returns to
    // the list before leaving the topic.
    val open = { place: CellPlace ->
        opened = place.id
        onPlaceOpen { opened = null }
    }
    LazyColumn(
        modifier,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            SectionCard(LanguageText.text("settings.topic.cell")) {
                Note(LanguageText.text("cell.intro"))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(LanguageText.text("cell.master"), Modifier.weight(1f))
                    VeltazaSwitch(settings.cellWatch, { on -> vm.updateSettings { it.copy(cellWatch = on) } })
                }
                Note(LanguageText.text("cell.master.note"))
                // Each choice pairs a day count with its label key; zero turns quiet learning off.
                ChoiceChips(LEARN_DAYS, settings.cellLearnDays) { days -> vm.updateSettings { it.copy(cellLearnDays = days) } }
                Note(LanguageText.text("cell.learn.days.note"))
                Note(LanguageText.text("cell.warnings.note"))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(LanguageText.text("cell.warn.new"), Modifier.weight(1f))
                    VeltazaSwitch(settings.cellWarnNew, { on -> vm.updateSettings { it.copy(cellWarnNew = on) } })
                }
                Note(LanguageText.text("cell.warn.new.note"))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(LanguageText.text("cell.warn.drop"), Modifier.weight(1f))
                    VeltazaSwitch(settings.cellWarnDrop, { on -> vm.updateSettings { it.copy(cellWarnDrop = on) } })
                }
                Note(LanguageText.text("cell.warn.drop.note"))
            }
        }
        item {
            WarningReachCard(
                LanguageText.text("cell.reach.note"),
                settings.cellBeep, { on -> vm.updateSettings { it.copy(cellBeep = on) } },
                settings.cellVoice, { on -> vm.updateSettings { it.copy(cellVoice = on) } }, LanguageText.text("cell.voice.note"),
                settings.cellShade, { on -> vm.updateSettings { it.copy(cellShade = on) } },
                beepNote = LanguageText.text("cell.beep.note"),
                shadeNote = LanguageText.text("cell.shade.note"),
            )
        }
        item {
            SectionCard(LanguageText.text("cell.cannot")) {
                Note(LanguageText.text("cell.cannot.other"))
                Note(LanguageText.text("cell.cannot.quiet"))
                Note(LanguageText.text("cell.cannot.phone"))
            }
        }
        item { Text(LanguageText.text("cell.places"), style = MaterialTheme.typography.titleSmall) }
        // The empty note follows the arranged sections, while the map below follows the raw
        // places.
        if (roll.sections.isEmpty()) item { Note(LanguageText.text("cell.places.empty")) }
        // The places on a map, hidden in privacy mode; a tap on a pin opens its place.
        if (!privacy && book.places.isNotEmpty()) item(key = "map") {
            // A pin tap hands back a place id, which is looked up again in the book and opened
            // only if the place is still there.
            CellPlaceMap(
                book.places, phoneLat, phoneLon, settings.mapBasemap, vm.mapKey(settings.mapBasemap), settings.mapOverlays,
                { id -> book.places.firstOrNull { it.id == id }?.let(open) },
            )
        }
        // Each band gets a header keyed by band, then rows keyed by place id, so Compose keeps
        // each row's state with its place as the list reorders.
        roll.sections.forEach { section ->
            item(key = "band-${section.band}") { CellPlaceSectionHeader(section).invoke(this) }
            // One item builder serves every row of the section and is invoked by index.
            val rows = CellPlaceIndexItem(
                section.places, seen, phoneLat, phoneLon, settings.cellLearnDays, now, settings.onlineLookup, privacy,
                open, { place -> forget = place },
            )
            items(section.places.size, key = { i -> section.places[i].id }) { i -> rows.invoke(this, i) }
        }
    }
}
