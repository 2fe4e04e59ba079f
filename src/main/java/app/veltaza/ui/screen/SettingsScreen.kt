/*
 * Draws the settings tab and owns all of its shared state. The chosen topic is saved by name, so
 * it can be restored later. The back action reads a callback that the cell page registers. The
 * flows are collected here, and the file pickers are registered here. All of these are passed down
 * to SettingsScreenContent, which draws the list or the topic's cards. The confirmation and notice
 * dialogs are drawn after the scaffold, so they appear over whichever topic is open. The cards
 * only raise the flags that open them.
 */
package app.veltaza.ui.screen

import android.content.Context
import android.location.LocationManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.LanguageText
import app.veltaza.ui.NestedTopBar
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/**
 * The settings tab: the topic list, or the cards of the topic chosen from it, under a bar that
 * names the topic and leads back to the list. Back closes an open cell place first, then the
 * topic. The menu and dialog flags the cards share live here, so one menu closes another; the
 * questions before a camera list downloads, before the saved map tiles are cleared and before a
 * settings file's TAK values are taken show here.
 */
@Composable
internal fun SettingsScreen(
    ui: VeltazaUi,
    vm: VeltazaViewModel,
    onRadioBookmarks: () -> Unit,
    onSpokenNames: () -> Unit,
    onScanStatus: () -> Unit,
    onShowLiveTour: () -> Unit,
) {
    val context = LocalContext.current
    val topicName = rememberSaveable { mutableStateOf<String?>(null) }
    // The saved value is an enum name, and firstOrNull maps it back to the entry. A name that
    // matches no entry gives null, which shows the topic list.
    val topic = SettingsTopic.entries.firstOrNull { it.name == topicName.value }
    // The cell page stores its close action here through the setter that SettingsScreenContent
    // passes it. It stores null when nothing is open.
    val closeCellPlace = remember { mutableStateOf<(() -> Unit)?>(null) }
    val leaveTopic = remember {
        {
            // The slot is read and cleared before the close action runs. A second back then leaves
            // the topic, unless the cell page registers another close action.
            val close = closeCellPlace.value
            closeCellPlace.value = null
            if (close != null) close() else topicName.value = null
        }
    }
    // On the topic list this handler is off, so back goes to whatever handles it above this
    // screen. The bar's icon is given the same leaveTopic.
    BackHandler(enabled = topic != null, onBack = leaveTopic)
    // Each topic starts at its top; the list keeps its own place.
    val scroll = remember(topic) { ScrollState(0) }
    val mapMenu = remember { mutableStateOf(false) }
    val positionMenu = remember { mutableStateOf(false) }
    val confirmClearMaps = remember { mutableStateOf(false) }
    // These flows are collected with the lifecycle, so collection pauses while the screen is below
    // STARTED.
    val flock = vm.flockUi.collectAsStateWithLifecycle()
    val sensors = vm.sensorUi.collectAsStateWithLifecycle()
    val gnssCal = vm.gnssCalibration.collectAsStateWithLifecycle()
    val gnssProfile = vm.gnssProfile.collectAsStateWithLifecycle()
    val gnssRecordings = vm.gnssRecordings.collectAsStateWithLifecycle()
    // GNSS options need both the location switch on and a GPS provider on the phone. Either one
    // missing gives false.
    val gnssReady = ui.locationOn && hasGnss(context)
    val language = vm.language.collectAsStateWithLifecycle()
    // Each picker passes the chosen Uri to the view model. A cancelled picker returns null, and
    // nothing is called.
    val importLanguage = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(vm::importLanguage) }
    val saveSignatures = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri -> uri?.let(vm::saveSignatures) }
    val importSignatures = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(vm::importSignatures) }
    val confirmRestore = remember { mutableStateOf(false) }
    // The save picker suggests a JSON document, and the view model writes the settings to the Uri
    // the user creates.
    val saveSettings = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri -> uri?.let(vm::saveSettings) }
    val importSettings = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(vm::importSettings) }
    Scaffold(
        topBar = {
            NestedTopBar(topic?.title() ?: LanguageText.text("tab.settings")) {
                // SettingsTopicIcon returns an object, and the trailing () draws it inside the
                // bar.
                SettingsTopicIcon(topic, leaveTopic)()
            }
        },
    ) { pad ->
        SettingsScreenContent(
            topic, vm, ui.settings, ui, scroll, closeCellPlace, gnssReady, onRadioBookmarks, topicName,
            onSpokenNames, onShowLiveTour, onScanStatus, context, mapMenu, positionMenu, confirmClearMaps,
            flock, sensors, gnssCal, gnssProfile, gnssRecordings,
            importLanguage, language, saveSignatures, importSignatures, confirmRestore, saveSettings, importSettings,
        )(pad)
    }
    // These are drawn on every topic and on the list, so a download question can show wherever the
    // user is.
    SensorDownloadDialogs(flock.value, sensors.value, vm)
    LanguageOverlays(
        language.value, vm::confirmLanguageImport, vm::cancelLanguageImport, vm::startLanguageReportShare,
        vm::dismissLanguageError, vm::dismissLanguageAi,
    )
    // The signatures card raises this flag. Restore calls restoreAllDefaults and then closes the
    // dialog. Not now or a tap outside only closes it.
    if (confirmRestore.value) {
        AlertDialog(
            onDismissRequest = { confirmRestore.value = false },
            confirmButton = {
                TextButton({ vm.restoreAllDefaults(); confirmRestore.value = false }) { Text(LanguageText.text("ui.restore.label")) }
            },
            dismissButton = { TextButton({ confirmRestore.value = false }) { Text(LanguageText.text("ui.not.now")) } },
            title = { Text(LanguageText.text("ui.restore.defaults")) },
            text = { Text(LanguageText.text("ui.replaces.stock.catalog.colors")) },
        )
    }
    // A settings file that would turn the TAK feed on or off or change where it sends asks first.
    vm.importedTak.collectAsStateWithLifecycle().value?.let { file ->
        val state = LanguageText.text(if (file.takEnabled) "ui.on.label" else "ui.off.label")
        AlertDialog(
            onDismissRequest = { vm.answerImportedTak(false) },
            confirmButton = { TextButton({ vm.answerImportedTak(true) }) { Text(LanguageText.text("ui.settings.file.tak.use")) } },
            dismissButton = { TextButton({ vm.answerImportedTak(false) }) { Text(LanguageText.text("ui.not.now")) } },
            title = { Text(LanguageText.text("ui.tak.cot.feed")) },
            text = { Text(LanguageText.text("ui.settings.file.tak", mapOf("state" to state, "dest" to "${file.takHost}:${file.takPort}"))) },
        )
    }
    // Any notice string the view model posts is shown with a single OK button, which calls the
    // same dismissal as a tap outside.
    vm.settingsNotice.collectAsStateWithLifecycle().value?.let { notice ->
        AlertDialog(
            onDismissRequest = vm::dismissSettingsNotice,
            confirmButton = { TextButton(vm::dismissSettingsNotice) { Text(LanguageText.text("ui.ok.label")) } },
            text = { Text(notice) },
        )
    }
    // MapsCardContent raises this flag. The saved tiles are cleared only from the confirm button.
    if (confirmClearMaps.value) {
        AlertDialog(
            onDismissRequest = { confirmClearMaps.value = false },
            confirmButton = {
                TextButton({ vm.clearSavedMaps(); confirmClearMaps.value = false }) { Text(LanguageText.text("settings.map.clear")) }
            },
            dismissButton = { TextButton({ confirmClearMaps.value = false }) { Text(LanguageText.text("ui.not.now")) } },
            text = { Text(LanguageText.text("settings.map.clear.body")) },
        )
    }
}

/** Whether this phone has a GNSS receiver for the GNSS topic's switches to act on. */
private fun hasGnss(context: Context): Boolean =
    (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).allProviders.contains(LocationManager.GPS_PROVIDER)
