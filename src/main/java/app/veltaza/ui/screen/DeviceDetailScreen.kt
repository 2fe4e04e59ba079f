/*
 * Shows one sighted radio in full on a scrolling page under a top bar, with a snackbar for
 * confirmed note saves. From the configured fleets, the UI state and the watchlist it works out
 * the matched fleet names, the attention and signature notes, this radio's bookmark and a possible
 * catalog request. It then lays out the guess, the notes, any aircraft record, identity, signal,
 * session, and either the Wi-Fi or the Bluetooth advertisement details. Marks and notes are
 * written through view model calls launched in a scope bound to the composition, and a final row
 * holds the share, AI export, new signature, catalog and hunt actions. Section and Meta give the
 * headings and labelled values.
 */
package app.veltaza.ui.screen

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.AlertVoiceWhat
import app.veltaza.domain.CatalogRequest
import app.veltaza.domain.DebriefPlaces
import app.veltaza.domain.DeviceExplain
import app.veltaza.domain.LanguageText
import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.RadioKind
import app.veltaza.domain.Sighting
import app.veltaza.domain.SignatureFieldDecoder
import app.veltaza.domain.SpokenName
import app.veltaza.domain.SpokenNames
import app.veltaza.domain.WatchTarget
import app.veltaza.domain.attentionNotes
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaFilterChip
import app.veltaza.ui.deviceDetailAiText
import app.veltaza.ui.deviceDetailShareText
import app.veltaza.ui.saveRadioNotes
import app.veltaza.ui.setRadioMine
import app.veltaza.ui.setRadioMute
import app.veltaza.ui.setRadioQuiet
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * One radio in full: who it is, its signal, what it advertises (raw and decoded), the guess of
 * what it is, the name its alert says, and the marks the user keeps on it (mine, a trusted Wi-Fi
 * name, mute, quiet, alert, watched), with share, AI prompt, new-signature, catalog-request and
 * hunt actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeviceDetailScreen(
    sighting: Sighting,
    vm: VeltazaViewModel,
    isMarked: Boolean,
    onBack: () -> Unit,
    onCreateTarget: () -> Unit,
    onStartHunt: () -> Unit,
    demoMode: Boolean,
    spokenNames: List<SpokenName>,
    alertVoiceWhat: AlertVoiceWhat,
    watchlist: List<WatchTarget>,
    onTrackAircraft: (String) -> Unit,
) {
    // The context serves both the share chooser and the clipboard.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Read from the current config; it feeds the attention notes, the signature notes and the
    // field decoding.
    val fleets = vm.app.config.fleets
    // The names of every fleet this radio matched, in fleetIds order, used by the guess and by the
    // share and AI texts.
    val names = sighting.fleetIds.map { vm.fleetName(it) }
    val attention = attentionNotes(sighting, fleets)
    // Only matched fleets with non-blank notes, kept as name and notes pairs.
    val notes = fleets.filter { it.id in sighting.fleetIds && it.notes.isNotBlank() }.map { it.name to it.notes }
    // The bookmark is found by the sighting key; null means the radio is not on the watchlist,
    // which hides the Alert mark.
    val bookmark = watchlist.firstOrNull { it.deviceKey == sighting.key }
    // Times on this page show hours, minutes and seconds in the device locale.
    val fmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    // The whole UI state is collected, so the family hint and the device list used for the catalog
    // request stay current.
    val uiState = vm.ui.collectAsStateWithLifecycle().value
    val familyHint = uiState.familyHint
    // A product name the catalogs lack, heard on two addresses or more, can be asked for in the catalog.
    val catalogRequest = CatalogRequest.issueUrl(sighting, uiState.devices)
    // The user's own notes on this radio, edited under the bar's pencil and kept on its bookmark.
    var editingNotes by remember { mutableStateOf(false) }
    // Keyed on the sighting key, so opening another radio reloads its stored notes, while
    // editingNotes has no key and stays as it was.
    var draftNotes by remember(sighting.key) { mutableStateOf(bookmark?.observerNotes.orEmpty()) }
    // Any edit sets this back to false, so the button offers Save again until the next save.
    var notesSaved by remember(sighting.key) { mutableStateOf(false) }
    val snackbar = remember { SnackbarHostState() }
    // Signature attention notes become name: note lines, and the radio's own observer notes from
    // the watchlist join them as one more entry when present.
    val extra = attention.map { (name, note) -> AttentionKind.SIGNATURE to "$name: $note" } +
        listOfNotNull(RadioBookmarks.notes(watchlist)[sighting.key]?.let { AttentionKind.OBSERVER to it })
    Scaffold(
        topBar = {
            TopAppBar(
                title = { DeviceDetailTitle(vm, sighting, demoMode) },
                navigationIcon = { IconButton(onClick = onBack, content = backArrowIcon) },
                actions = {
                    IconButton(onClick = { editingNotes = !editingNotes }) { ObserverNotesToggleIcon(editingNotes) }
                    WatchToggleAction(vm, sighting, isMarked)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The notes editor shows only while the bar's pencil is toggled on.
            if (editingNotes) {
                OutlinedTextField(
                    draftNotes, { draftNotes = it; notesSaved = false }, Modifier.fillMaxWidth(),
                    label = { Text(LanguageText.text("ui.observer.notes")) },
                )
                OutlinedButton(onClick = {
                    scope.launch {
                        // The saved flag and the snackbar come after the save call in the same
                        // coroutine, so they appear only once it has returned.
                        vm.saveRadioNotes(sighting, draftNotes)
                        notesSaved = true
                        showNotesSavedSnackbar(snackbar, draftNotes)
                    }
                }) { ObserverNotesSaveLabel(notesSaved) }
            }
            // These content helpers return ColumnScope lambdas that are invoked with this, so they
            // lay out directly in this column.
            GuessCardContent(DeviceExplain.guess(sighting, names))(this)
            if (extra.isNotEmpty()) ExtraAttentionContent(extra)(this)
            if (notes.isNotEmpty()) SignatureNotesContent(notes)(this)
            familyHint?.let { FamilyCardContent(it)(this) }
            // A Remote ID aircraft with a record: how often it was heard, and a way to its record.
            val aircraft by remember { vm.aircraftRows() }.collectAsStateWithLifecycle()
            // The zone is read once and reused both for the live check and for the row text.
            val zone = remember { java.time.ZoneId.systemDefault() }
            // accept gives an aircraft id when it takes the sighting as a tracked aircraft, or
            // null; that id is then matched against the collected rows.
            val record = app.veltaza.domain.AircraftHistory.accept(sighting)?.let { id -> aircraft.firstOrNull { it.id == id } }
            val now = System.currentTimeMillis()
            // The row appears only when live returns something for the record at the current time,
            // and a tap opens that record through onTrackAircraft.
            record?.let { app.veltaza.domain.AircraftHistory.live(it, now, now, zone) }?.let { live ->
                Surface(
                    Modifier.fillMaxWidth().clickable { onTrackAircraft(record.id) },
                    shape = RoundedCornerShape(12.dp), tonalElevation = 1.dp,
                ) { AircraftLiveRowContent(live, zone)() }
            }
            DeviceIdentityContent(sighting)
            DeviceSignalContent(sighting, sighting.facts, fmt)
            DeviceSessionContent(fmt, sighting, vm, demoMode, vm.placeStreetNames.collectAsStateWithLifecycle())(this)
            // Wi-Fi radios show services and vendor elements; every other kind shows the Bluetooth
            // advertisement, services and manufacturer data.
            if (sighting.kind == RadioKind.WIFI) {
                DeviceServicesContent(sighting.facts)
                DeviceDetailVendorIes(sighting.facts, sighting, demoMode)
            } else {
                DeviceAdvertisementContent(sighting.facts)
                DeviceDetailServices(sighting, sighting.facts, demoMode)
                DeviceDetailMfgData(sighting.facts.mfgRecords, demoMode)
            }
            // Fields decoded by the matched signatures' decode maps are listed by label, and the
            // heading is left out when none decode.
            val decoded = SignatureFieldDecoder.decodeSighting(sighting, fleets)
            if (decoded.isNotEmpty()) {
                Section(LanguageText.text("ui.decoded.fields"))
                decoded.forEach { Meta(it.label, it.display) }
            }
            // A Wi-Fi radio of a signature can be given the name its alert says.
            if (SpokenNames.offersCard(sighting)) {
                // The card gets the radio's key, its network, its matched fleets and the stored
                // spoken names, with view model calls to save or remove a name.
                SpokenNameCard(
                    sighting.key, SpokenNames.networkOf(sighting.name, sighting.mac)!!, sighting.fleetIds.toList(), spokenNames,
                    alertVoiceWhat, null, vm::fleetName, vm::saveSpokenName, vm::removeSpokenName,
                )
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each mark edits the stored watchlist, so it is kept across restarts.
                Mark(LanguageText.text("ui.mine.label"), bookmark?.mine == true) { on -> scope.launch { vm.setRadioMine(sighting, on) } }
                // The trusted network mark is offered only for Wi-Fi radios.
                if (sighting.kind == RadioKind.WIFI) TrustNetworkMark(vm, sighting, demoMode)
                Mark(LanguageText.text("ui.mute.label"), bookmark?.mute == true) { on -> scope.launch { vm.setRadioMute(sighting, on) } }
                // Quiet is stored as the bookmark's alertOnGone flag.
                Mark(LanguageText.text("ui.quiet.gone.label"), bookmark?.alertOnGone == true) { on -> scope.launch { vm.setRadioQuiet(sighting, on) } }
                // Alert is set by bookmark id, so it needs an existing bookmark, while the other
                // marks work from the sighting itself.
                if (bookmark != null) {
                    Mark(LanguageText.text("ui.alert.label"), bookmark.alert) { on -> vm.setRadioAlert(bookmark.id, on) }
                }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = {
                    scope.launch {
                        // The share text is built in a coroutine and offered through the system
                        // chooser, started with FLAG_ACTIVITY_NEW_TASK.
                        val text = deviceDetailShareText(vm, sighting, names, attention, notes, emptyMap(), vm.app.config.settings)
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }) { Text(LanguageText.text("ui.share.text")) }
                OutlinedButton(onClick = {
                    scope.launch {
                        // The AI text is built with places marked as not attempted and not
                        // available, and it goes to the clipboard under the export label.
                        val text = deviceDetailAiText(vm, sighting, names, vm.app.config.settings, DebriefPlaces(attempted = false, available = false, note = ""), attention, notes)
                        val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clip.setPrimaryClip(ClipData.newPlainText(LanguageText.text("ui.ai.export"), text))
                    }
                }) { Text(LanguageText.text("ui.ai.export")) }
                OutlinedButton(onClick = onCreateTarget) { Text(LanguageText.text("ui.new.signature")) }
                // The catalog button shows only when issueUrl gave a URL, which is then opened
                // with a view intent.
                catalogRequest?.let { url ->
                    OutlinedButton(onClick = {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }) { Text(LanguageText.text("ui.catalog.request")) }
                }
                // Hunting is offered only for Bluetooth LE radios.
                if (sighting.kind == RadioKind.BLE) {
                    OutlinedButton(onClick = onStartHunt) { Text(LanguageText.text("ui.hunt.label")) }
                }
            }
        }
    }
}

/** A mark the user keeps on the radio, on or off. */
@Composable
private fun Mark(label: String, on: Boolean, onChange: (Boolean) -> Unit) {
    // A tap reports the flipped state; the chip does not change itself and only follows the
    // caller's data.
    VeltazaFilterChip(selected = on, onClick = { onChange(!on) }, label = { Text(label) })
}

/** A section heading in the detail list. */
@Composable
internal fun Section(title: String) {
    // The top padding separates sections in a column otherwise spaced by only 4dp.
    Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(top = 12.dp))
}

/**
 * One labelled value. [mono] sets raw codes in a fixed-width face; [checkbox] lets the value be
 * selected and copied.
 */
@Composable
internal fun Meta(label: String, value: String, mono: Boolean = false, checkbox: Boolean = false) {
    // The label sits above the value in a smaller, muted style.
    Column {
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        val style = if (mono) MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace) else MaterialTheme.typography.bodyMedium
        // Only values flagged checkbox are wrapped for selection; all others are plain text.
        if (checkbox) SelectionContainer { Text(value, style = style) } else Text(value, style = style)
    }
}
