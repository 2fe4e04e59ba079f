/*
 * Builds a LiveFilter from a FilterState, a two-entry watchlist and an ArrivalsState at a fixed
 * now. It checks which radio keys each setting leaves: the user's marks, the hold on a lost radio,
 * and arrivals mode.
 */
package app.veltaza.domain

import app.veltaza.ArrivalsState
import org.junit.Assert.assertEquals
import org.junit.Test

class LiveFilterTest {

    private val now = 100_000L
    /**
     * One target names a device by key as the user's own; the other watches a whole fleet.
     */
    private val watchlist = listOf(
        WatchTarget(id = "m", deviceKey = "ble:M", label = "Mine", mine = true, alert = false),
        WatchTarget(id = "t", fleetId = "tile", label = "Tile"),
    )

    private fun radio(key: String, kind: RadioKind = RadioKind.BLE, fleetIds: Set<String> = emptySet()) =
        Sighting(key = key, kind = kind, mac = key.substringAfter(':'), rssi = -60, firstSeen = now, lastSeen = now, fleetIds = fleetIds)

    private val tag = radio("ble:T", fleetIds = setOf("tile"))
    private val cam = radio("ble:C", fleetIds = setOf("cam"))
    private val mine = radio("ble:M")
    private val ap = radio("wifi:W", kind = RadioKind.WIFI)

    private fun kept(filter: FilterState, vararg radios: Sighting, arrivals: ArrivalsState = ArrivalsState()): List<String> =
        LiveFilter(filter, watchlist, arrivals, decayMs = 10_000L, now = now).let { f -> radios.filter(f::keeps).map { it.key } }

    @Test
    fun theUsersMarksDecideWhoStays() {
        val all = arrayOf(tag, cam, mine, ap)
        // Only the fleet-matched tag counts as watched here, not the user's own device.
        assertEquals(listOf("ble:T"), kept(FilterState(watchedOnly = true), *all))
        assertEquals(listOf("ble:M"), kept(FilterState(customNamesOnly = true), *all))
        assertEquals(listOf("ble:T", "ble:C", "wifi:W"), kept(FilterState(hideMine = true), *all))
    }

    @Test
    fun aLostRadioStaysForTheBriefHold() {
        val lately = tag.copy(gone = true, lastSeen = now - 5_000)
        // With decayMs at 10_000, the radio gone 5_000 ms ago stays and the one gone 20_000 ms ago
        // is dropped.
        assertEquals(listOf("ble:T"), kept(FilterState(), lately, cam.copy(gone = true, lastSeen = now - 20_000)))
    }

    @Test
    fun arrivalsHideKnownRadiosAndAccessPointsUntilTheFirstWifiScan() {
        val learning = ArrivalsState(active = true, knownKeys = setOf("ble:T"), bufferStartedAt = now - 1)
        val arrivals = FilterState(arrivalsOnly = true)
        // While learning, the known tag and the access point are hidden and only the new camera
        // shows.
        assertEquals(listOf("ble:C"), kept(arrivals, tag, cam, ap, arrivals = learning))
        val scanned = learning.copy(learningUntil = now - 1)
        assertEquals(listOf("ble:C", "wifi:W"), kept(arrivals, tag, cam, ap, arrivals = scanned))
    }
}
