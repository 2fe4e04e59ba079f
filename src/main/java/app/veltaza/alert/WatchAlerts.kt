package app.veltaza.alert

import app.veltaza.VeltazaApp
import app.veltaza.feed
import app.veltaza.domain.AlertFeed
import app.veltaza.domain.AlertVoiceWhat
import app.veltaza.domain.AppSettings
import app.veltaza.domain.Fleet
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MacUtil
import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.RadioKind
import app.veltaza.domain.Rssi
import app.veltaza.domain.Sighting
import app.veltaza.domain.SpokenNames
import app.veltaza.domain.WatchTarget

/**
 * The watchlist's alerts. A radio alerts when it arrives (its first hearing this session, or its
 * return after it went quiet) and a watch target raises for it ([shouldRaiseWatch]). The alert
 * feed gets the event as its own settings say; with the watchlist alerts on, the radio's key goes
 * to [VeltazaApp.alerts] for the screen's flash, and the alert settings and the target ask for a
 * beep, the spoken name, class or signature, a vibration and a notification that opens the radio.
 */
class WatchAlerts(private val app: VeltazaApp) {

    fun heard(s: Sighting) {
        if (s.presence.lastOrNull()?.start != s.lastSeen) return
        val watchlist = app.config.watchlist
        val mine = RadioBookmarks.mineKeys(watchlist)
        val muted = watchlist.filter { it.mute }.mapNotNullTo(HashSet()) { it.deviceKey }
        val target = watchlist.firstOrNull { !it.mute && shouldRaiseWatch(it, s, mine, muted) } ?: return
        val settings = app.config.settings
        val fleets = app.config.fleets
        val event = AlertFeed.watched(target, s, fleets, s.lastSeen)
        app.feed(event)
        if (!settings.alertsEnabled) return
        app.alerts.tryEmit(s.key)
        if (settings.alertBeep) app.reach.beep()
        if (settings.alertVoice) app.reach.say(spoken(settings, target, s, fleets))
        if (target.vibrate) app.reach.vibrate()
        if (settings.alertShade && target.notify) {
            val signal = if (Rssi.measured(s.rssi)) "${s.rssi} dBm · " else ""
            app.reach.notify(s.key.hashCode(), event.text.ifBlank { target.label }, signal + MacUtil.screenMac(s.mac, settings.demoMode), s.key)
        }
    }

    /**
     * The Test alert button: the beep and the spoken line of a watched radio once, as the alert
     * settings say, for the first target of the watchlist (else the catalog's first signature).
     */
    fun test() {
        val settings = app.config.settings
        val fleets = app.config.fleets
        val target = app.config.watchlist.firstOrNull { !it.mute && !it.mine }
            ?: fleets.firstOrNull()?.let { WatchTarget(id = "test", fleetId = it.id, label = it.name) } ?: return
        if (settings.alertBeep) app.reach.beep()
        if (settings.alertVoice) app.reach.say(spoken(settings, target, Sighting(key = "test", kind = RadioKind.BLE, mac = ""), fleets))
    }

    /**
     * The name the user gave this signature and Wi-Fi network, else the class, the signature or both, as
     * Settings asks, then the Wi-Fi name or "hidden".
     */
    private fun spoken(settings: AppSettings, target: WatchTarget, s: Sighting, fleets: List<Fleet>): String {
        val fleet = AlertFeed.fleetOf(target.fleetId, s.fleetIds, fleets)
        val named = SpokenNames.networkOf(s.name, s.mac).takeIf { s.kind == RadioKind.WIFI }
        SpokenNames.announced(settings.spokenNames, s.fleetIds, named, fleet?.id)
            ?.let { SpokenNames.words(settings.spokenNames, it.fleetId, s.name, s.mac) }
            ?.let { return it }
        val what = when {
            fleet == null -> target.label
            settings.alertVoiceWhat == AlertVoiceWhat.CLASS -> fleet.kind.speechLabel()
            settings.alertVoiceWhat == AlertVoiceWhat.SIGNATURE -> fleet.name
            else -> "${fleet.kind.speechLabel()}, ${fleet.name}"
        }
        val network = when {
            s.kind != RadioKind.WIFI -> null
            s.hiddenSsid || s.name.isBlank() -> LanguageText.text("speech.hidden").takeIf { settings.alertVoiceWifiHidden }
            else -> s.name.takeIf { settings.alertVoiceWifiName }
        }
        return listOfNotNull(what.trim().ifEmpty { null }, network).joinToString(", ")
    }
}
