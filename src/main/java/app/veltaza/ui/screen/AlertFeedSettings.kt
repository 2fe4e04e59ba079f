/*
 * Lays out the alert feed's settings as a column of switches, two text fields and notes, each
 * bound to one AppSettings field. Every change goes through vm.updateSettings with a copy that
 * alters only that field. The two text fields keep their own remembered text, keyed on the stored
 * value, so typing shows at once while a change made elsewhere still replaces what is shown.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaOutlinedField

/** Settings › Automation: the alert feed's switch, the app it goes to, its token, what it sends and which alerts. */
@Composable
internal fun AlertFeedSettings(settings: AppSettings, vm: VeltazaViewModel) {
    // Keyed on the stored package, so an outside change to settings rebuilds the remembered text.
    // After the user's own edit, the stored value comes back equal to what is already shown.
    var pkg by remember(settings.alertFeedPackage) { mutableStateOf(settings.alertFeedPackage) }
    var token by remember(settings.alertFeedToken) { mutableStateOf(settings.alertFeedToken) }
    FeedSwitch(LanguageText.text("settings.alertfeed"), settings.alertFeed) { on -> vm.updateSettings { it.copy(alertFeed = on) } }
    Note(LanguageText.text("settings.alertfeed.note"))
    // Each keystroke trims before storing, so a space typed at either end is dropped at once from
    // both the field and the settings. For example, typing "abc " leaves "abc".
    VeltazaOutlinedField(
        value = pkg, onValueChange = { pkg = it.trim(); vm.updateSettings { s -> s.copy(alertFeedPackage = pkg) } },
        label = LanguageText.text("settings.alertfeed.package"), modifier = Modifier.fillMaxWidth(),
    )
    Note(LanguageText.text("settings.alertfeed.package.note"))
    // Same pattern as the package field: the trimmed text is kept locally, then written to
    // alertFeedToken.
    VeltazaOutlinedField(
        value = token, onValueChange = { token = it.trim(); vm.updateSettings { s -> s.copy(alertFeedToken = token) } },
        label = LanguageText.text("settings.alertfeed.token"), modifier = Modifier.fillMaxWidth(),
    )
    Note(LanguageText.text("settings.alertfeed.token.note"))
    // The three flags ahead of the fields note are alertFeedRssi, alertFeedAddress and
    // alertFeedPosition. Each is written alone through its own copy.
    FeedSwitch(LanguageText.text("settings.alertfeed.rssi"), settings.alertFeedRssi) { on -> vm.updateSettings { it.copy(alertFeedRssi = on) } }
    FeedSwitch(LanguageText.text("settings.alertfeed.address"), settings.alertFeedAddress) { on -> vm.updateSettings { it.copy(alertFeedAddress = on) } }
    FeedSwitch(LanguageText.text("settings.alertfeed.position"), settings.alertFeedPosition) { on -> vm.updateSettings { it.copy(alertFeedPosition = on) } }
    Note(LanguageText.text("settings.alertfeed.fields.note"))
    // From here to the end, each switch binds one alert kind's flag. These calls pass no enabled
    // state, so this code does not grey them out when alertFeed is off.
    FeedSwitch(LanguageText.text("settings.alertfeed.watched"), settings.alertFeedWatched) { on -> vm.updateSettings { it.copy(alertFeedWatched = on) } }
    FeedSwitch(LanguageText.text("settings.alertfeed.quiet"), settings.alertFeedQuiet) { on -> vm.updateSettings { it.copy(alertFeedQuiet = on) } }
    FeedSwitch(LanguageText.text("settings.alertfeed.tracker"), settings.alertFeedTracker) { on -> vm.updateSettings { it.copy(alertFeedTracker = on) } }
    FeedSwitch(LanguageText.text("settings.alertfeed.drone"), settings.alertFeedDrone) { on -> vm.updateSettings { it.copy(alertFeedDrone = on) } }
    FeedSwitch(LanguageText.text("settings.alertfeed.swarm"), settings.alertFeedSwarm) { on -> vm.updateSettings { it.copy(alertFeedSwarm = on) } }
    FeedSwitch(LanguageText.text("settings.alertfeed.emergency"), settings.alertFeedEmergency) { on -> vm.updateSettings { it.copy(alertFeedEmergency = on) } }
    FeedSwitch(LanguageText.text("settings.alertfeed.gnss"), settings.alertFeedGnss) { on -> vm.updateSettings { it.copy(alertFeedGnss = on) } }
    FeedSwitch(LanguageText.text("settings.alertfeed.cell"), settings.alertFeedCell) { on -> vm.updateSettings { it.copy(alertFeedCell = on) } }
    FeedSwitch(LanguageText.text("settings.alertfeed.trusted"), settings.alertFeedTrusted) { on -> vm.updateSettings { it.copy(alertFeedTrusted = on) } }
    FeedSwitch(LanguageText.text("settings.alertfeed.camera"), settings.alertFeedCamera) { on -> vm.updateSettings { it.copy(alertFeedCamera = on) } }
}
