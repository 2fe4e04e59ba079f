package app.veltaza.domain

import app.veltaza.ArrivalsState

/**
 * The filter that decides which sightings Live shows: the radio switches, who stays (signature
 * matches, watched, named, mine, randomized, Fast Pair account key, owner state), the class and
 * signature selections, the fine match (signal floor, name, address or vendor, joined by
 * [FilterState.logic]), and the follow topics (arrivals only, moving with you, seen at more than
 * one place). A radio not heard for longer than [decayMs] drops off, so a lost radio lingers only
 * as long as the brief hold.
 */
class LiveFilter(
    private val filter: FilterState,
    fleets: List<Fleet>,
    watchlist: List<WatchTarget>,
    private val arrivals: ArrivalsState,
    private val decayMs: Long,
    private val now: Long,
) {
    private val classOf = fleets.associate { it.id to it.kind }
    private val labels = RadioBookmarks.labels(watchlist)
    private val mine = RadioBookmarks.mineKeys(watchlist)
    private val alertKeys = RadioBookmarks.alertDeviceKeys(watchlist)
    private val watchedFleets = RadioBookmarks.watchedFleetIds(watchlist)

    fun keeps(s: Sighting): Boolean =
        (if (s.kind == RadioKind.WIFI) filter.showWifi else filter.showBle) &&
            (!s.gone || now - s.lastSeen <= decayMs) &&
            staysWho(s) && keepsClasses(s) && keepsSignatures(s) && keepsFine(s) && keepsFollow(s)

    /** An arrival is a radio the session did not know when it began or was last marked seen. */
    fun isArrival(s: Sighting): Boolean =
        s.key !in arrivals.knownKeys &&
            // Access points already there wait for the first Wi-Fi scan; those count as known.
            !(s.kind == RadioKind.WIFI && (arrivals.learningUntil == 0L || s.firstSeen <= arrivals.learningUntil))

    private fun staysWho(s: Sighting): Boolean =
        (!(filter.namedOnly || filter.namedOnlyImplied()) || s.fleetIds.isNotEmpty()) &&
            (!filter.customNamesOnly || s.key in labels) &&
            (!filter.watchedOnly || s.key in alertKeys || s.fleetIds.any { it in watchedFleets }) &&
            (!filter.hideMine || s.key !in mine) &&
            (!filter.hideRandomizedBle || s.kind != RadioKind.BLE || !s.randomized) &&
            (!filter.hideFastPairAccountKey || s.fleetIds.isNotEmpty() || !fastPairAccountKey(s)) &&
            (!filter.hideNearOwner || OwnerClaim.NEAR !in OwnerStatus.claims(s)) &&
            (!filter.hideAwayOwner || OwnerClaim.AWAY !in OwnerStatus.claims(s))

    private fun keepsClasses(s: Sighting): Boolean {
        if (!filter.useClassFilter || filter.classes.isEmpty()) return true
        val hit = s.fleetIds.any { classOf[it] in filter.classes }
        return if (filter.excludeClasses) !hit else hit
    }

    private fun keepsSignatures(s: Sighting): Boolean = when {
        filter.signatureIncludeActive() -> s.fleetIds.any { it in filter.includeFleetIds }
        filter.signatureHideOn() -> s.fleetIds.none { it in filter.fleetIds }
        else -> true
    }

    /** The fine tests that are set; AND needs all of them, OR any one. */
    private fun keepsFine(s: Sighting): Boolean {
        val tests = listOfNotNull(
            (Rssi.measured(s.rssi) && s.rssi >= filter.rssiMin).takeIf { filter.rssiMin > -100 },
            filter.nameQuery.trim().takeIf { it.isNotEmpty() }?.let { q ->
                listOfNotNull(s.name, labels[s.key]).any { if ('*' in q || '?' in q) TextMatch.glob(it, q) else TextMatch.contains(it, q) }
            },
            filter.ouiQuery.trim().takeIf { it.isNotEmpty() }?.let { q ->
                TextMatch.contains(s.mac, q) || TextMatch.contains(s.vendor.orEmpty(), q)
            },
        )
        if (tests.isEmpty()) return true
        return if (filter.logic == FilterLogic.OR) tests.any { it } else tests.all { it }
    }

    /**
     * Moving with you keeps Bluetooth radios, not marked mine, heard along at least
     * [TrackerWatch.APART_M] of this phone's path; seen at more than one place keeps radios heard
     * at spots that far apart.
     */
    private fun keepsFollow(s: Sighting): Boolean {
        val spread = Geo.spanM(s.gpsTrail) >= TrackerWatch.APART_M
        return (!filter.arrivalsOnly || isArrival(s)) &&
            (!filter.movingWithYou || (s.kind == RadioKind.BLE && s.key !in mine && spread)) &&
            (!filter.seenAtPlaces || spread)
    }

    /** Fast Pair service data longer than the three-byte model id of pairing mode: an account key. */
    private fun fastPairAccountKey(s: Sighting): Boolean =
        s.facts.serviceData.any { it.uuid.lowercase().startsWith("0000fe2c") && it.dataHex.length > 6 }
}
