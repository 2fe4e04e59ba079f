/*
 * Builds the body of the settings screen from the state and callbacks its caller passes in. The
 * caller constructs a holder with the chosen topic, view model, a settings snapshot, UI state,
 * dialog flags and activity-result launchers, then calls it as a composable with the scaffold
 * padding. The topic value picks what is drawn. The cell topic gets its own full-size page outside
 * the shared scroll, while every other value, null included, renders into one vertically scrolling
 * column. Menu and confirm flags are caller-owned MutableState objects, so the cards fed from here
 * write straight into state the caller also reads. Setting edits made here go through the view
 * model's updateSettings with a copy of the current settings.
 */
package app.veltaza.ui.screen

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.veltaza.domain.AppSettings
import app.veltaza.domain.GnssPhoneProfile
import app.veltaza.domain.LanguageText
import app.veltaza.domain.TrackerWatch
import app.veltaza.ui.LanguageUiState
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaActionButton
import app.veltaza.ui.component.SectionCard
import app.veltaza.ui.component.WarningReachCard

/**
 * Content of the settings scaffold. The cell topic fills the padded area with the cell-watch page;
 * every other topic stacks its cards in one scrolling column. With no topic chosen, the topic list
 * is shown together with the tour, scan-status and update buttons and the phone's IPv4 addresses.
 */
internal class SettingsScreenContent(
    private val topic: SettingsTopic?,
    private val vm: VeltazaViewModel,
    private val settings: AppSettings,
    private val ui: VeltazaUi,
    private val scroll: ScrollState,
    private val closeCellPlace: MutableState<(() -> Unit)?>,
    private val gnssReady: Boolean,
    private val onRadioBookmarks: () -> Unit,
    private val topicName: MutableState<String?>,
    private val onSpokenNames: () -> Unit,
    private val onShowLiveTour: () -> Unit,
    private val onScanStatus: () -> Unit,
    private val context: Context,
    private val mapMenu: MutableState<Boolean>,
    private val positionMenu: MutableState<Boolean>,
    private val confirmClearMaps: MutableState<Boolean>,
    private val flock: State<FlockCache>,
    private val sensors: State<FlockCache>,
    private val gnssCal: State<GnssCalibration>,
    private val gnssProfile: State<GnssPhoneProfile?>,
    private val gnssRecordings: State<List<GnssRecordingSummary>>,
    private val importLanguage: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val language: State<LanguageUiState>,
    private val saveSignatures: ManagedActivityResultLauncher<String, Uri?>,
    private val importSignatures: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val confirmRestore: MutableState<Boolean>,
    private val saveSettings: ManagedActivityResultLauncher<String, Uri?>,
    private val importSettings: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    /**
     * Because topic is a fixed constructor value, showing another topic needs a new holder from
     * the caller. Each if block below compares against a different constant, so at most one
     * topic's cards appear, while null shows the topic list followed by the footer. The pad values
     * are applied before fillMaxSize so nothing sits under the scaffold's bars.
     */
    @Composable
    operator fun invoke(pad: PaddingValues) {
        // The cell page does not go into the scrolling Column, so the scroll state is not used for
        // this topic.
        if (topic == SettingsTopic.CELL) {
            // The page hands back a close action, or null, through the remembered lambda. That
            // action is stored in closeCellPlace for the caller to run later. Remembering it
            // without keys passes the same lambda instance on every recomposition.
            CellWatchPage(
                vm,
                settings,
                ui.phoneLat,
                ui.phoneLon,
                remember {
                    { show: (() -> Unit)? -> closeCellPlace.value = show }
                },
                Modifier.padding(pad).fillMaxSize(),
            )
        } else {
            // Modifier order matters here. The scaffold padding and fillMaxSize bound the
            // viewport, and verticalScroll wraps the content. The inner 12/8 dp padding comes
            // after the scroll, so it moves with the content instead of staying fixed at the
            // edges. spacedBy puts 8 dp between every direct child, footer items included.
            Column(
                modifier =
                    Modifier
                        .padding(pad)
                        .fillMaxSize()
                        .verticalScroll(scroll)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (topic == null) {
                    // The count argument only counts watchlist entries that carry a deviceKey. For
                    // example, five entries of which two have keys pass 2. Choosing a topic stores
                    // its enum name in topicName. The lambda is keyed on topicName, so a new state
                    // object from the caller gets a fresh lambda that writes to it.
                    SettingsTopicList(
                        settings,
                        ui.catalogVersion,
                        ui.takInstallTag,
                        gnssReady,
                        ui.watchlist.count { it.deviceKey != null },
                        onRadioBookmarks,
                        remember(topicName) {
                            { chosen: SettingsTopic -> topicName.value = chosen.name }
                        },
                    )
                }
                if (topic == SettingsTopic.APPEARANCE) {
                    SectionCard(
                        title = LanguageText.text("settings.topic.appearance"),
                    ) {
                        AppearanceCardContent(settings, vm)
                    }
                }
                if (topic == SettingsTopic.SCANNING) {
                    SectionCard(
                        title = LanguageText.text("settings.topic.scanning"),
                    ) {
                        ScanningCardContent(settings, vm, ui, context)
                    }
                }
                // The watchlist topic draws two cards under the same title key, with the
                // spoken-names row and a small note between them. The note is indented 14 dp to
                // line up with the card content.
                if (topic == SettingsTopic.WATCHLIST) {
                    SectionCard(
                        title = LanguageText.text("settings.topic.alerts"),
                    ) {
                        WatchlistCardContent(settings, vm)
                    }
                    // The row shows the summary from spokenNamesValue for the current settings and
                    // hands the tap to the caller through onSpokenNames.
                    SettingsTopicRow(
                        LanguageText.text("settings.spoken.names"),
                        spokenNamesValue(settings),
                        onSpokenNames,
                    )
                    Text(
                        text = LanguageText.text("alerts.signature.note"),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(horizontal = 14.dp),
                    )
                    SectionCard(
                        title = LanguageText.text("settings.topic.alerts"),
                    ) {
                        AlertsNoteCardContent(vm, settings)
                    }
                }
                // The maps card and the map-display card receive the same mapMenu and positionMenu
                // states, in different argument order. A menu opened from either card therefore
                // sets the state both of them read.
                if (topic == SettingsTopic.LOCATION) {
                    SectionCard(LanguageText.text("settings.topic.location")) {
                        LocationCardContent(settings, vm)
                    }
                    SectionCard(LanguageText.text("settings.topic.maps")) {
                        MapsCardContent(settings, mapMenu, positionMenu, vm, confirmClearMaps)
                    }
                    SectionCard(LanguageText.text("settings.layer.heading")) {
                        // flock and sensors are passed as State objects rather than values, so
                        // they are read inside the layer card, and only that card recomposes when
                        // the caches change.
                        LayerCardContent(settings, vm, flock, sensors)
                    }
                    SectionCard(LanguageText.text("settings.map.display")) {
                        MapDisplayCardContent(positionMenu, mapMenu, settings, vm)
                    }
                }
                // gnssCal goes to three cards as the same State object, so every one of them reads
                // the current calibration.
                if (topic == SettingsTopic.GNSS) {
                    SectionCard(
                        title = LanguageText.text("settings.topic.gnss"),
                    ) {
                        GnssCardContent(gnssReady, settings, vm, gnssCal)
                    }
                    SectionCard(LanguageText.text("gnss.section.calibration")) {
                        GnssCalibrationCardContent(gnssCal, vm, gnssProfile)
                    }
                    SectionCard(LanguageText.text("trusted.warnings")) {
                        TrustedWarningsCardContent(settings, vm)
                    }
                    // The three flags are beep, voice and shade, each paired with a lambda that
                    // copies the settings with only that field changed. The lambdas are keyed on
                    // vm so the same instances survive recomposition until the view model changes.
                    WarningReachCard(
                        LanguageText.text("gnss.reach.note"),
                        settings.gnssBeep,
                        remember(vm) {
                            { on: Boolean -> vm.updateSettings { it.copy(gnssBeep = on) } }
                        },
                        settings.gnssVoice,
                        remember(vm) {
                            { on: Boolean -> vm.updateSettings { it.copy(gnssVoice = on) } }
                        },
                        LanguageText.text("ui.says.possible.gps.interference"),
                        settings.gnssShade,
                        remember(vm) {
                            { on: Boolean -> vm.updateSettings { it.copy(gnssShade = on) } }
                        },
                    )
                    SectionCard(LanguageText.text("gnss.section.recording")) {
                        GnssRecordingCardContent(gnssRecordings, vm, settings, gnssReady, gnssCal)
                    }
                    SectionCard(LanguageText.text("gnss.section.receiver")) {
                        ReceiverCardContent(settings, vm)
                    }
                }
                // The networks page is placed directly in the scrolling column without a
                // SectionCard around it, like the swarm page below.
                if (topic == SettingsTopic.TRUSTED) {
                    TrustedNetworksPage(vm, settings)
                }
                if (topic == SettingsTopic.TRACKER) {
                    SectionCard(
                        title = LanguageText.text("settings.topic.tracker"),
                    ) {
                        TrackerCardContent(vm, settings)
                    }
                    // This is the same reach card as on the GNSS topic, wired to the tracker
                    // fields. Its second note fills the placeholder n with TrackerWatch.PLACES_MIN
                    // turned into a string.
                    WarningReachCard(
                        LanguageText.text("trusted.reach.note"),
                        settings.trackerBeep,
                        remember(vm) {
                            { on: Boolean -> vm.updateSettings { it.copy(trackerBeep = on) } }
                        },
                        settings.trackerVoice,
                        remember(vm) {
                            { on: Boolean -> vm.updateSettings { it.copy(trackerVoice = on) } }
                        },
                        LanguageText.text("tracker.voice.note", mapOf("n" to TrackerWatch.PLACES_MIN.toString())),
                        settings.trackerShade,
                        remember(vm) {
                            { on: Boolean -> vm.updateSettings { it.copy(trackerShade = on) } }
                        },
                    )
                }
                if (topic == SettingsTopic.SWARM) {
                    SwarmMonitoringPage(settings, vm)
                }
                if (topic == SettingsTopic.TAK) {
                    SectionCard(
                        title = LanguageText.text("settings.topic.tak"),
                    ) {
                        TakCardContent(settings, vm)
                    }
                    // The feed settings depend on the settings snapshot given at construction.
                    // Turning TAK on or off through the card above only shows or hides them once
                    // the caller recomposes with the updated settings.
                    if (settings.takEnabled) {
                        TakFeedSettings(settings, vm, ui.takStatus, ui.takInstallTag)
                    }
                }
                if (topic == SettingsTopic.LOGGING) {
                    SectionCard(
                        title = LanguageText.text("settings.topic.logging"),
                    ) {
                        LoggingCardContent(settings, vm, ui)
                    }
                }
                if (topic == SettingsTopic.AUTOMATION) {
                    SectionCard(
                        title = LanguageText.text("settings.topic.automation"),
                    ) {
                        // A section holder is built and called at once, with the SectionCard
                        // content lambda's receiver passed as its argument.
                        SettingsScreenAutomationSection(settings, vm)(this)
                    }
                }
                if (topic == SettingsTopic.SIGNATURES) {
                    SectionCard(
                        title = LanguageText.text("settings.topic.signatures"),
                    ) {
                        // The card gets the caller's save and import launchers and shares the
                        // caller's confirmRestore flag.
                        SignaturesCardContent(vm, saveSignatures, importSignatures, confirmRestore)
                    }
                }
                if (topic == SettingsTopic.LANGUAGE) {
                    // Keying the method references on vm keeps the same function objects across
                    // recompositions, so LanguagePage is not handed new lambdas each time.
                    val previewSet = remember(vm) { vm::chooseLanguage }
                    // The launcher receives the list of MIME types. The trailing wildcard lets the
                    // picker admit any file type, not only the two listed first.
                    val importFile =
                        remember(importLanguage) {
                            { importLanguage.launch(arrayOf("application/json", "text/plain", "*/*")) }
                        }
                    val restore = remember(vm) { vm::startLanguageTemplateShare }
                    // language.value is read here, so a change in the language state recomposes
                    // this branch with the new value.
                    LanguagePage(
                        language.value,
                        previewSet,
                        importFile,
                        restore,
                        remember(vm) { vm::removeLanguagePack },
                    )
                }
                if (topic == SettingsTopic.BACKUP) {
                    SectionCard(
                        title = LanguageText.text("settings.topic.backup"),
                    ) {
                        BackupCardContent(vm, saveSettings, importSettings)
                    }
                }
                // This footer block only appears on the topic list. It comes after the topic list
                // in the same column because both blocks test for a null topic.
                if (topic == null) {
                    VeltazaActionButton(onShowLiveTour, Modifier.fillMaxWidth()) {
                        Text("Show live tour")
                    }
                    Text(
                        text = LanguageText.text("ui.shows.live.tour.again"),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    VeltazaActionButton(onScanStatus, Modifier.fillMaxWidth()) {
                        Text("Scan status")
                    }
                    Text(
                        text = LanguageText.text("ui.shows.whether.scanning.running"),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // vm::checkForUpdates is remembered per view model so the button receives a
                    // stable click handler.
                    VeltazaActionButton(remember(vm) { vm::checkForUpdates }, Modifier.fillMaxWidth()) {
                        Text("Check for updates")
                    }
                    Text(
                        text = LanguageText.text("update.settings.note"),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The catalog version is added to the end by plain string concatenation.
                    Text(
                        text = "Veltaza 1.2.5  \u00b7  Catalog " + ui.catalogVersion,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    val owner = LocalLifecycleOwner.current
                    // The addresses are read once when this block first composes. After that they
                    // change only through the lifecycle observer below.
                    val localIPs = remember { mutableStateOf(localIpv4Addresses()) }
                    // Addresses can change while the app is in the background, so re-read them on resume.
                    DisposableEffect(owner) {
                        val observer =
                            LifecycleEventObserver { _, event ->
                                if (event == Lifecycle.Event.ON_RESUME) {
                                    localIPs.value = localIpv4Addresses()
                                }
                            }
                        // addObserver replays the lifecycle events up to the current state. On a
                        // screen that is already resumed, ON_RESUME arrives at once and the
                        // addresses are read a second time right away.
                        owner.lifecycle.addObserver(observer)
                        // Removing the observer on dispose stops updates once a topic is chosen or
                        // the screen leaves composition. Without it the lifecycle would keep a
                        // reference to a state that is no longer shown.
                        onDispose {
                            owner.lifecycle.removeObserver(observer)
                        }
                    }
                    // An empty list shows the localized none text. Otherwise the addresses are
                    // joined with a spaced middle dot, so two addresses a and b render as the
                    // prefix, then a, then b, each separated by that dot.
                    Text(
                        text =
                            if (localIPs.value.isEmpty()) {
                                LanguageText.text("ui.phone.s.ipv4.none")
                            } else {
                                "This phone\u2019s IPv4  \u00b7  ${localIPs.value.joinToString("  \u00b7  ")}"
                            },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The Column spacing also applies on both sides of this spacer, so the gap
                    // from the address text to the divider is 8 + 24 + 8 = 40 dp.
                    Spacer(modifier = Modifier.height(24.dp))
                    // The divider uses the theme outline color at 45 % alpha, so it stays fainter
                    // than a full outline.
                    HorizontalDivider(
                        color =
                            MaterialTheme.colorScheme.outline.copy(
                                alpha = 0.45f,
                            ),
                    )
                    // The credit footer is the last child, so it sits at the very end of the
                    // scrolling topic list.
                    CreditFooter()
                }
            }
        }
    }
}
