package app.veltaza.ui.screen

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.AppSettings
import app.veltaza.domain.GnssAlertFloor
import app.veltaza.domain.LanguageText
import app.veltaza.domain.TakFeedStatus
import app.veltaza.domain.TakGnssHold
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.SectionCard
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.VeltazaOutlinedField
import app.veltaza.ui.component.VeltazaSwitch

/** Settings › TAK: the feed's switch and its privacy note. */
@Composable
internal fun ColumnScope.TakCardContent(settings: AppSettings, vm: VeltazaViewModel) {
    val card = remember(settings, vm) { TakFeedSectionContent(settings, vm) }
    with(card) { invoke() }
}

/** Where the feed sends, what it sends, and how its last tick went. */
@Composable
internal fun TakFeedSettings(settings: AppSettings, vm: VeltazaViewModel, status: TakFeedStatus, tag: String) {
    var host by remember(settings.takHost) { mutableStateOf(settings.takHost) }
    var port by remember(settings.takPort) { mutableStateOf(settings.takPort.toString()) }
    SectionCard(title = "TAK destination") {
        VeltazaOutlinedField(
            value = host, onValueChange = { host = it.trim(); vm.updateSettings { s -> s.copy(takHost = host) } },
            label = "Host", modifier = Modifier.fillMaxWidth(),
        )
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
        Note(when {
            settings.demoMode -> LanguageText.text("ui.feed.status.paused.privacy")
            status.at == 0L -> LanguageText.text("ui.feed.status.no.send")
            else -> status.error?.let { "${status.dest}: $it" } ?: "Sent ${status.sent} to ${status.dest} · ${status.onFeed} on the feed"
        })
    }
}

@Composable
internal fun FeedSwitch(label: String, on: Boolean, set: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        VeltazaSwitch(on, set)
    }
}

@Composable
internal fun TakFeedHoldLabel(hold: TakGnssHold) = Text(hold.label())

@Composable
internal fun TrustedFloorLabel(floor: GnssAlertFloor) = Text(floor.label())

/** Settings › Trusted networks: the watch, its alert floor and TAK pins, the networks, export and import. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TrustedNetworksPage(vm: VeltazaViewModel, settings: AppSettings) {
    val book by vm.trustedBook.collectAsStateWithLifecycle()
    val problem by vm.trustedImportProblem.collectAsStateWithLifecycle()
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri -> uri?.let(vm::exportTrusted) }
    val import = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(vm::importTrusted) }
    SectionCard(title = LanguageText.text("settings.topic.trusted")) {
        FeedSwitch(LanguageText.text("trusted.master"), settings.trustedWatch) { on -> vm.updateSettings { it.copy(trustedWatch = on) } }
        Note(LanguageText.text("trusted.master.note"))
        Text(LanguageText.text("trusted.floor"))
        FlowRow { TrustedFloorChips(settings) { change -> vm.updateSettings(change) } }
        FeedSwitch(LanguageText.text("trusted.tak"), settings.trustedTak) { on -> vm.updateSettings { it.copy(trustedTak = on) } }
        FlowRow { TakFeedSettingsChips(settings, vm, settings.trustedTak) }
    }
    SectionCard(title = "Networks") {
        book.nets.forEach { net ->
            Text(net.label.ifBlank { net.ssid }, style = MaterialTheme.typography.bodyMedium)
        }
        VeltazaActionButton(onClick = { export.launch("veltaza-trusted.json") }, modifier = Modifier.fillMaxWidth()) {
            Text(LanguageText.text("trusted.export"))
        }
        Note(LanguageText.text("trusted.export.places"))
        VeltazaActionButton(onClick = { import.launch(arrayOf("application/json", "text/plain", "*/*")) }, modifier = Modifier.fillMaxWidth()) {
            Text(LanguageText.text("trusted.import"))
        }
        problem?.let { Text(LanguageText.text(it), color = MaterialTheme.colorScheme.error) }
    }
}
