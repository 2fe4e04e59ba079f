package app.veltaza.alert

import app.veltaza.VeltazaApp
import app.veltaza.feed
import app.veltaza.domain.AlertFeed
import app.veltaza.domain.FloodBurst
import app.veltaza.domain.LanguageText
import app.veltaza.domain.QuietEdge
import app.veltaza.domain.QuietMark
import app.veltaza.domain.RadioBookmarks
import kotlinx.coroutines.launch

/**
 * "Alert when it goes quiet": a radio marked so ([app.veltaza.domain.WatchTarget.alertOnGone]),
 * heard this session and now gone (unheard for the scan's gone time), raises its alert once until
 * it is heard again: the spoken line and a notification as the watchlist alert settings and the
 * mark say, the alert feed's quiet event, and a quiet mark in the open sit.
 */
class QuietAlerts(private val app: VeltazaApp) {
    /** Keys whose alert was raised, while they stay gone. */
    private val raised = HashSet<String>()

    fun tick(now: Long) {
        val watchlist = app.config.watchlist
        val marked = watchlist.filter { it.alertOnGone && !it.mute && it.deviceKey != null }.associateBy { it.deviceKey!! }
        val gone = app.devices.devices.value.filter { it.gone }
        raised.retainAll(gone.mapTo(HashSet()) { it.key })
        for (s in gone) {
            val target = marked[s.key] ?: continue
            if (!raised.add(s.key)) continue
            val settings = app.config.settings
            val name = s.reportName(RadioBookmarks.labels(watchlist))
            val line = LanguageText.text("alert.quiet.voice", mapOf("name" to name))
            if (settings.alertsEnabled && settings.alertVoice) app.reach.say(line)
            if (settings.alertsEnabled && target.notify) {
                val body = LanguageText.text("alert.quiet.body", mapOf("time" to FloodBurst.clock(s.lastSeen), "rssi" to s.rssi.toString()))
                app.reach.notify("quiet:${s.key}".hashCode(), line, body, s.key)
            }
            app.feed(AlertFeed.quiet(target, QuietEdge(s.kind, s.mac, s.rssi), s, app.config.fleets, name, now))
            val mark = QuietMark(now, s.lastSeen, s.key, name, s.rssi)
            app.scope.launch { app.sits.record { it.quiet.add(mark) } }
        }
    }
}
