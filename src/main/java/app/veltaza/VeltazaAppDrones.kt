package app.veltaza

import app.veltaza.domain.AlertFeed
import app.veltaza.domain.DroneNearFire
import app.veltaza.domain.GpsAccFix
import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.RemoteIdEmergencyFire
import app.veltaza.domain.RemoteIdSwarm
import app.veltaza.domain.Sighting
import app.veltaza.domain.SignatureClass

/** Notification id of the swarm warning; the drone-near and emergency alerts carry their own. */
private const val SWARM_NOTE = 50

/**
 * The drone watches' pass over the live sightings on the scan's tick: the drone-near rule at the
 * band Settings names, the Remote ID emergency watch, and the swarm watch with the Swarm page's
 * trigger. Each alert posts its notification, beeps and speaks as [droneSound] says, and goes to
 * the alert feed; a swarm episode that ends takes its notification away.
 */
internal fun VeltazaApp.tickDrones(now: Long) {
    val settings = RemoteIdSwarm.clamp(config.settings)
    val fleets = config.fleets
    val live = devices.devices.value.filter { !it.gone }
    val names = fleets.associate { it.id to it.name }
    val own = fix?.takeIf { it.hasAccuracy() }?.let { GpsAccFix(it.latitude, it.longitude, it.accuracy, it.time) }
    droneNear.pass(live, names, RadioBookmarks.mineKeys(config.watchlist), now, settings.droneNearM, own).fires.forEach { offerDrone(it, live, now) }
    remoteIdEmergency.pass(live, active = true).fires.forEach { offerEmergency(it, live, now) }
    val swarm = remoteIdSwarm.pass(
        live, fleets.filter { it.kind == SignatureClass.DRONE }.mapTo(HashSet()) { it.id }, now, active = true,
        minIds = settings.swarmMinIds, windowMs = settings.swarmWindowSec * 1_000L, quietMs = settings.swarmQuietMin * 60_000L,
        typeNames = names,
    )
    val notice = remoteIdSwarm.notice.value
    if (swarm.notify && notice != null) reach.notify(SWARM_NOTE, notice.title(), notice.body())
    if (swarm.beep && notice != null) {
        droneSound(notice.title())
        feed(AlertFeed.radioEvent(AlertFeed.KIND_SWARM, notice.body(), now))
    }
    if (swarm.clearNote) reach.cancel(SWARM_NOTE)
}

/** A drone entered the band: its notification opens the loudest radio that carries its Remote ID. */
private fun VeltazaApp.offerDrone(fire: DroneNearFire, live: List<Sighting>, now: Long) {
    val device = live.filter { it.payloadUasId?.trim() == fire.uasId }.maxWithOrNull(DroneSightingOrder())
    reach.notify(fire.noteId, fire.title, fire.body, device?.key)
    droneSound(fire.title)
    feed(AlertFeed.radioEvent(AlertFeed.KIND_DRONE, fire.body, now, device, config.fleets))
}

/** A craft declared an emergency: its notification opens the loudest radio of that craft. */
private fun VeltazaApp.offerEmergency(fire: RemoteIdEmergencyFire, live: List<Sighting>, now: Long) {
    val device = live.filter { s ->
        val uas = s.payloadUasId?.trim().orEmpty()
        fire.id == if (uas.isNotEmpty()) "uas:$uas" else "key:${s.key}"
    }.maxWithOrNull(EmergencySightingOrder())
    reach.notify(fire.noteId, fire.title, fire.body, device?.key)
    droneSound(fire.body)
    feed(AlertFeed.radioEvent(AlertFeed.KIND_EMERGENCY, fire.body, now, device, config.fleets))
}

/** The beep and the spoken [line] of a drone alert, as the watchlist alerts' beep and voice switches say. */
private fun VeltazaApp.droneSound(line: String) {
    val settings = config.settings
    if (!settings.alertsEnabled) return
    if (settings.alertBeep) reach.beep()
    if (settings.alertVoice) reach.say(line)
}
