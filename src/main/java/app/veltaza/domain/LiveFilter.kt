package app.veltaza.domain

import app.veltaza.ArrivalsState

/**
 * The rules of the live filter that need more than the sighting and the catalog ([keeps] holds
 * the others): who stays by the user's marks (watched, named, mine), Fast Pair account keys and
 * the owner state tags tell, and the follow topics (arrivals only, moving with you, seen at more
 * than one place). A lost radio not heard for longer than [decayMs] drops off, so it lingers only
 * as long as the brief hold.
 */
class LiveFilter(
    private val filter: FilterState,
    watchlist: List<WatchTarget>,
    private val arrivals: ArrivalsState,
    private val decayMs: Long,
    private val now: Long,
) {
    private val labels = RadioBookmarks.labels(watchlist)
    private val mine = RadioBookmarks.mineKeys(watchlist)
    private val alertKeys = RadioBookmarks.alertDeviceKeys(watchlist)
    private val watchedFleets = RadioBookmarks.watchedFleetIds(watchlist)

    fun keeps(s: Sighting): Boolean = (!s.gone || now - s.lastSeen <= decayMs) && staysWho(s) && keepsFollow(s)

    /** An arrival is a radio the session did not know when it began or was last marked seen. */
    fun isArrival(s: Sighting): Boolean =
        s.key !in arrivals.knownKeys &&
            // Access points already there wait for the first Wi-Fi scan; those count as known.
            !(s.kind == RadioKind.WIFI && (arrivals.learningUntil == 0L || s.firstSeen <= arrivals.learningUntil))

    private fun staysWho(s: Sighting): Boolean =
        (!filter.customNamesOnly || s.key in labels) &&
            (!filter.watchedOnly || s.key in alertKeys || s.fleetIds.any { it in watchedFleets }) &&
            (!filter.hideMine || s.key !in mine) &&
            (!filter.hideFastPairAccountKey || s.fleetIds.isNotEmpty() || !fastPairAccountKey(s)) &&
            (!filter.hideNearOwner || OwnerClaim.NEAR !in OwnerStatus.claims(s)) &&
            (!filter.hideAwayOwner || OwnerClaim.AWAY !in OwnerStatus.claims(s))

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
