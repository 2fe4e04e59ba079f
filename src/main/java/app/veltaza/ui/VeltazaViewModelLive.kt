package app.veltaza.ui

import app.veltaza.ArrivalsState
import app.veltaza.domain.ListSort
import app.veltaza.domain.LiveFilter
import app.veltaza.domain.PersistedConfig
import app.veltaza.domain.RadioBookmarks
import app.veltaza.domain.Sighting
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

/**
 * The live stage of [VeltazaViewModel.ui]: keeps the sightings that [LiveFilter] lets through, in
 * the order of the list sort ([alerts] holds when each radio last alerted), and counts the radios
 * the arrivals session hides as already seen; the filters' stage then applies the rest of the
 * filter.
 */
internal fun liveUi(ui: VeltazaUi, arrivals: ArrivalsState, alerts: Map<String, Long>, now: Long = System.currentTimeMillis()): VeltazaUi {
    val filter = LiveFilter(ui.filter, ui.watchlist, arrivals, ui.settings.decaySec * 1000L, now)
    val names = ui.fleets.associate { it.id to it.name }
    val order = liveOrder(PersistedConfig(settings = ui.settings), RadioBookmarks.labels(ui.watchlist), names, alerts, now)
    return ui.copy(
        devices = ui.devices.filter(filter::keeps).sortedWith(order),
        arrivalsLearning = arrivals.active && arrivals.learningUntil == 0L && ui.scanRadio.wifiOn,
        arrivalsHidden = if (ui.filter.arrivalsOnly) ui.devices.count { !it.gone && !filter.isArrival(it) } else 0,
    )
}

/**
 * The order of [ListSort] through the list's comparators; equal radios keep a steady order by
 * address, so rows do not swap places between scans.
 */
internal fun liveOrder(
    config: PersistedConfig,
    labels: Map<String, String>,
    fleetNames: Map<String, String>,
    alerts: Map<String, Long>,
    now: Long,
): Comparator<Sighting> {
    val windowMs = config.settings.averageWindowSec * 1000L
    val order: Comparator<Sighting> = when (config.settings.listSort) {
        ListSort.STRENGTH -> SortRssiDescending(config, windowMs, now)
        ListSort.NEWEST -> RssiThenDescending(LastSeenDescending(), config, windowMs, now)
        ListSort.NEWEST_ALERT -> LastSeenThenDescending(AlertTimeDescending(alerts))
        ListSort.FIRST_SEEN -> FirstSeenAscending()
        ListSort.ARRIVAL -> FirstSeenDescending()
        ListSort.NAME -> ListLineTextComparator(config, labels, fleetNames)
        ListSort.SIGNATURES -> RssiThenDescending(FleetPresenceDescending(), config, windowMs, now)
        ListSort.LONGEST -> HeardForMsDescending()
    }
    return MacThenAscending(order)
}

/**
 * Keeps the arrivals session in step with the arrivals-only filter [on]: turning it on takes the
 * radios heard so far as known and waits for the next Wi-Fi scan, so that access points already
 * there count as known too; turning it off ends the session.
 */
internal suspend fun VeltazaViewModel.followArrivals(on: Flow<Boolean>, arrivals: MutableStateFlow<ArrivalsState>) {
    combine(on, app.devices.stats) { active, stats -> active to stats.radio.lastWifiScanAt }.collect { (active, wifiAt) ->
        arrivals.update { a ->
            when {
                !active -> ArrivalsState()
                !a.active -> ArrivalsState(
                    active = true,
                    knownKeys = app.devices.devices.value.mapTo(HashSet()) { it.key },
                    bufferStartedAt = System.currentTimeMillis(),
                )
                a.learningUntil == 0L && wifiAt >= a.bufferStartedAt -> a.copy(learningUntil = wifiAt)
                else -> a
            }
        }
    }
}
