/*
 * Draws the TAK feed cards and the trusted networks page, plus the small rows and chips they
 * share. Each control reads a value from AppSettings. A change goes back through
 * vm.updateSettings, which copies only that one field. Network-level changes go through view-model
 * calls keyed by the network's SSID. Text fields keep their own edited text, which resets whenever
 * the stored value changes. The trusted page also holds a pending forget, which the user must
 * confirm.
 */
package app.veltaza.ui.screen

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.AppSettings
import app.veltaza.domain.GnssAlertFloor
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MacUtil
import app.veltaza.domain.TakFeedStatus
import app.veltaza.domain.TakGnssHold
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.SectionCard
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaFilterChip
import app.veltaza.ui.component.VeltazaOutlinedField
import app.veltaza.ui.component.VeltazaSwitch
import app.veltaza.ui.component.WarningReachCard
import java.text.SimpleDateFormat
import java.util.Date

/** Settings › TAK: the feed's switch and its privacy note. */
@Composable
internal fun ColumnScope.TakCardContent(settings: AppSettings, vm: VeltazaViewModel) {
    // A new section object is built only when settings or vm change. with(card) lets its invoke
    // draw into this column.
    val card = remember(settings, vm) { TakFeedSectionContent(settings, vm) }
    with(card) { invoke() }
}

/** Where the feed sends, what it sends, and how its last tick went. */
@Composable
internal fun TakFeedSettings(settings: AppSettings, vm: VeltazaViewModel, status: TakFeedStatus, tag: String) {
    // The typed text is local state keyed on the stored value. When the host changes from
    // elsewhere, such as an imported file, the field starts over from the new value.
    var host by remember(settings.takHost) { mutableStateOf(settings.takHost) }
    var port by remember(settings.takPort) { mutableStateOf(settings.takPort.toString()) }
    SectionCard(title = "TAK destination") {
        // The host is trimmed and written on every keystroke, so spaces never reach the setting. A
        // blank host is written as well.
        VeltazaOutlinedField(
            value = host, onValueChange = { host = it.trim(); vm.updateSettings { s -> s.copy(takHost = host) } },
            label = "Host", modifier = Modifier.fillMaxWidth(),
        )
        // Non-digits are dropped and the text is cut to 5 characters. Only values in 1..65535 are
        // stored. "8a087" stores 8087. "70000" stays in the field but stores nothing. An empty
        // field also stores nothing.
        VeltazaOutlinedField(
            value = port,
            onValueChange = { v -> port = v.filter(Char::isDigit).take(5); port.toIntOrNull()?.takeIf { it in 1..65535 }?.let { p -> vm.updateSettings { it.copy(takPort = p) } } },
            label = "Port", modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        FeedSwitch("Advertised positions", settings.takPayloadFix) { on -> vm.updateSettings { it.copy(takPayloadFix = on) } }
        FeedSwitch("Watched radios", settings.takWatchlist) { on -> vm.updateSettings { it.copy(takWatchlist = on) } }
        FeedSwitch("Every signature", settings.takAllSignatures) { on -> vm.updateSettings { it.copy(takAllSignatures = on) } }
        Note("Install $tag")
        // Demo mode wins over everything. An at of 0 means no send has been recorded yet.
        // Otherwise an error shows with its destination, and without one the sent and on-feed
        // counts are shown.
        Note(when {
            settings.demoMode -> LanguageText.text("ui.feed.status.paused.privacy")
            status.at == 0L -> LanguageText.text("ui.feed.status.no.send")
            else -> status.error?.let { "${status.dest}: $it" } ?: "Sent ${status.sent} to ${status.dest} · ${status.onFeed} on the feed"
        })
    }
}

@Composable
internal fun FeedSwitch(label: String, on: Boolean, set: (Boolean) -> Unit) {
    // The label takes all the free width, which pushes the switch to the row's end.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        VeltazaSwitch(on, set)
    }
}

@Composable
internal fun TakFeedHoldLabel(hold: TakGnssHold) = Text(hold.label())

@Composable
internal fun TrustedFloorLabel(floor: GnssAlertFloor) = Text(floor.label())

/** The away distances, loudness floors and learning windows (0 is 1 hour) the trusted page offers. */
private val AWAY_METERS = listOf(500 to "trusted.m500", 1000 to "trusted.km1", 2000 to "trusted.km2", 5000 to "trusted.km5")
/**
 * Each pair is a dBm value and its language key. A less negative value is a louder floor.
 */
private val FLOOR_DBM = listOf(-75 to "trusted.dbm75", -85 to "trusted.dbm85", -95 to "trusted.dbm95")
private val TRUSTED_LEARN_DAYS = listOf(0 to "trusted.hour.1", 1 to "trusted.day.1", 3 to "trusted.day.3", 7 to "trusted.day.7", 14 to "trusted.day.14")

/** A row of chips, one a choice of [choices] (a value and its language key), [now] selected. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ChoiceChips(choices: List<Pair<Int, String>>, now: Int, pick: (Int) -> Unit) =
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A chip is selected only when its value equals now. A stored value that matches no
        // choice, such as 750 m, leaves every chip unselected.
        choices.forEach { (v, key) -> VeltazaFilterChip(selected = now == v, onClick = { pick(v) }, label = { Text(LanguageText.text(key)) }) }
    }

@Composable
private fun TrustedItem(label: String, action: String, onClick: () -> Unit) {
    // A text button sits at the end of a label row. The caller decides what the click does.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        TextButton(onClick = onClick) { Text(action) }
    }
}

/** Settings › Trusted networks: the watch and its TAK pins, each network, export and import, then the warnings, learning and reach. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TrustedNetworksPage(vm: VeltazaViewModel, settings: AppSettings) {
    // The book holds every saved network. It is redrawn each time the view model emits a new one.
    val book by vm.trustedBook.collectAsStateWithLifecycle()
    // When set, this is a language key for the last import's problem, shown in red under the
    // import button.
    val problem by vm.trustedImportProblem.collectAsStateWithLifecycle()
    // This holds the SSID that is waiting for confirmation. A non-null value opens the forget
    // dialog.
    var forget by remember { mutableStateOf<String?>(null) }
    // The formatter is built once, using the date locale at first composition.
    val seen = remember { SimpleDateFormat("MMM d, HH:mm", LanguageText.dateLocale()) }
    // The file picker suggests "veltaza-trusted.json". A cancelled picker calls nothing.
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri -> uri?.let(vm::exportTrusted) }
    val import = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(vm::importTrusted) }
    // Only the confirm button calls forgetTrusted. Both buttons and a tap outside clear the
    // pending SSID.
    forget?.let { ssid ->
        AlertDialog(
            onDismissRequest = { forget = null },
            confirmButton = { TextButton({ vm.forgetTrusted(ssid); forget = null }) { Text(LanguageText.text("trusted.forget")) } },
            dismissButton = { TextButton({ forget = null }) { Text(LanguageText.text("ui.not.now")) } },
            text = { Text(LanguageText.text("trusted.forget.ask")) },
        )
    }
    SectionCard(title = LanguageText.text("settings.topic.trusted")) {
        FeedSwitch(LanguageText.text("trusted.master"), settings.trustedWatch) { on -> vm.updateSettings { it.copy(trustedWatch = on) } }
        Note(LanguageText.text("trusted.master.note"))
        FeedSwitch(LanguageText.text("trusted.tak"), settings.trustedTak) { on -> vm.updateSettings { it.copy(trustedTak = on) } }
        Text(LanguageText.text("trusted.stale"))
        // These chips are given the trustedTak flag together with settings and vm.
        FlowRow { TakFeedSettingsChips(settings, vm, settings.trustedTak) }
    }
    SectionCard(title = "Networks") {
        // With no networks, a help note is shown in place of the list. The export and import
        // buttons stay visible.
        if (book.nets.isEmpty()) {
            Text(LanguageText.text("trusted.empty"))
            Note(LanguageText.text("trusted.help", mapOf("mine" to LanguageText.text("ui.mine.label"))))
        }
        book.nets.forEach { net ->
            Text(net.label.ifBlank { net.ssid }, style = MaterialTheme.typography.titleSmall)
            // Exactly one access point uses its own singular text. Any other count, including 0,
            // fills n.
            Note(if (net.aps.size == 1) LanguageText.text("trusted.one") else LanguageText.text("trusted.count", mapOf("n" to "${net.aps.size}")))
            // This shows the newest lastSeen across the network's access points, formatted as "MMM
            // d, HH:mm". It is skipped when the network has none.
            net.aps.maxOfOrNull { it.lastSeen }?.let { Note("${LanguageText.text("trusted.last")}: ${seen.format(Date(it))}") }
            FeedSwitch(LanguageText.text("trusted.pause"), net.learningPaused) { on -> vm.pauseTrusted(net.ssid, on) }
            Note(LanguageText.text("trusted.pause.note"))
            FeedSwitch(LanguageText.text("trusted.travels"), net.travels) { on -> vm.setTrustedTravels(net.ssid, on) }
            Note(LanguageText.text("trusted.travels.note"))
            net.aps.forEach { ap ->
                val mac = MacUtil.screenMac(ap.bssid, settings.demoMode) + (ap.vendor?.let { " · $it" } ?: "")
                TrustedItem(mac, LanguageText.text("trusted.remove.ap")) { vm.removeTrustedAp(net.ssid, ap.bssid) }
            }
            // The heading appears only when there are ignored MACs to list.
            if (net.ignored.isNotEmpty()) Text(LanguageText.text("trusted.ignored"))
            net.ignored.forEach { mac ->
                TrustedItem(MacUtil.screenMac(mac, settings.demoMode), LanguageText.text("trusted.stop.ignore")) { vm.stopIgnoringTrusted(net.ssid, mac) }
            }
            if (net.places.isNotEmpty()) Text(LanguageText.text("trusted.places"))
            // Labels count from 1, while removal passes the 0-based index. For example, the row
            // labelled place 3 removes index 2.
            net.places.indices.forEach { i ->
                TrustedItem(LanguageText.text("trusted.place", mapOf("n" to "${i + 1}")), LanguageText.text("trusted.remove.place")) { vm.removeTrustedPlace(net.ssid, i) }
            }
            // This only records the SSID. The dialog above does the forgetting.
            TextButton(onClick = { forget = net.ssid }) { Text(LanguageText.text("trusted.forget")) }
        }
        VeltazaActionButton(onClick = { export.launch("veltaza-trusted.json") }, modifier = Modifier.fillMaxWidth()) {
            Text(LanguageText.text("trusted.export"))
        }
        Note(LanguageText.text("trusted.export.places"))
        // The picker allows any type as well as JSON and plain text, so a file the system
        // mislabels can still be chosen.
        VeltazaActionButton(onClick = { import.launch(arrayOf("application/json", "text/plain", "*/*")) }, modifier = Modifier.fillMaxWidth()) {
            Text(LanguageText.text("trusted.import"))
        }
        problem?.let { Text(LanguageText.text(it), color = MaterialTheme.colorScheme.error) }
    }
    SectionCard(title = LanguageText.text("trusted.warnings")) {
        Note(LanguageText.text("trusted.warnings.note"))
        FeedSwitch(LanguageText.text("trusted.downgrade"), settings.trustedDowngrade) { on -> vm.updateSettings { it.copy(trustedDowngrade = on) } }
        Note(LanguageText.text("trusted.downgrade.note"))
        FeedSwitch(LanguageText.text("trusted.vendor"), settings.trustedVendor) { on -> vm.updateSettings { it.copy(trustedVendor = on) } }
        Note(LanguageText.text("trusted.vendor.note"))
        FeedSwitch(LanguageText.text("trusted.away"), settings.trustedAway) { on -> vm.updateSettings { it.copy(trustedAway = on) } }
        Note(LanguageText.text("trusted.away.note"))
        Text(LanguageText.text("trusted.away.distance"))
        // The stored value is in metres. The chips offer 500, 1000, 2000 and 5000.
        ChoiceChips(AWAY_METERS, settings.trustedAwayMeters) { m -> vm.updateSettings { it.copy(trustedAwayMeters = m) } }
        Note(LanguageText.text("trusted.away.distance.note"))
        Text(LanguageText.text("trusted.floor"))
        ChoiceChips(FLOOR_DBM, settings.trustedFloorDbm) { d -> vm.updateSettings { it.copy(trustedFloorDbm = d) } }
        Note(LanguageText.text("trusted.floor.note"))
        Text(LanguageText.text("trusted.confidence"))
        // TrustedFloorChips builds its own settings change, and updateSettings applies it as is.
        FlowRow { TrustedFloorChips(settings) { change -> vm.updateSettings(change) } }
        Note(LanguageText.text("trusted.confidence.note"))
        Note(LanguageText.text("trusted.copy.note"))
    }
    SectionCard(title = LanguageText.text("trusted.learn.section")) {
        FeedSwitch(LanguageText.text("trusted.learn"), settings.trustedLearn) { on -> vm.updateSettings { it.copy(trustedLearn = on) } }
        Note(LanguageText.text("trusted.learn.note"))
        Text(LanguageText.text("trusted.learn.days"))
        // 0 picks the one-hour window. The other values are days.
        ChoiceChips(TRUSTED_LEARN_DAYS, settings.trustedLearnDays) { d -> vm.updateSettings { it.copy(trustedLearnDays = d) } }
        Note(LanguageText.text("trusted.learn.days.note"))
    }
    // The three reach switches write the trusted beep, voice and shade fields, each through its
    // own copy.
    WarningReachCard(
        LanguageText.text("trusted.reach.note"),
        settings.trustedBeep, { on -> vm.updateSettings { it.copy(trustedBeep = on) } },
        settings.trustedVoice, { on -> vm.updateSettings { it.copy(trustedVoice = on) } }, LanguageText.text("trusted.voice.note"),
        settings.trustedShade, { on -> vm.updateSettings { it.copy(trustedShade = on) } },
    )
}
