package app.veltaza.domain

import app.veltaza.ArrivalsState
import org.junit.Assert.assertEquals
import org.junit.Test

class LiveFilterTest {

    private val now = 100_000L
    private val fleets = listOf(Fleet(id = "tile", kind = SignatureClass.FINDER), Fleet(id = "cam", kind = SignatureClass.CAMERA))
    private val watchlist = listOf(WatchTarget(id = "m", deviceKey = "ble:M", label = "Mine", mine = true))

    private fun radio(key: String, kind: RadioKind = RadioKind.BLE, rssi: Int = -60, fleetIds: Set<String> = emptySet(), name: String = "") =
        Sighting(key = key, kind = kind, mac = key.substringAfter(':'), name = name, rssi = rssi, firstSeen = now, lastSeen = now, fleetIds = fleetIds)

    private val tag = radio("ble:T", fleetIds = setOf("tile"))
    private val cam = radio("ble:C", fleetIds = setOf("cam"))
    private val mine = radio("ble:M")
    private val ap = radio("wifi:W", kind = RadioKind.WIFI)

    private fun kept(filter: FilterState, vararg radios: Sighting, arrivals: ArrivalsState = ArrivalsState()): List<String> =
        LiveFilter(filter, fleets, watchlist, arrivals, decayMs = 10_000L, now = now).let { f -> radios.filter(f::keeps).map { it.key } }

    @Test
    fun keepRulesSignaturesClassesAndRadios() {
        val all = arrayOf(tag, cam, mine, ap)
        assertEquals(listOf("ble:T", "ble:C"), kept(FilterState(namedOnly = true), *all))
        assertEquals(listOf("ble:T"), kept(FilterState(includeSignatures = true, includeFleetIds = setOf("tile")), *all))
        assertEquals(listOf("ble:T", "ble:M", "wifi:W"), kept(FilterState(useClassFilter = true, excludeClasses = true, classes = setOf(SignatureClass.CAMERA)), *all))
        assertEquals(listOf("ble:T", "ble:C", "wifi:W"), kept(FilterState(hideMine = true), *all))
        assertEquals(listOf("wifi:W"), kept(FilterState(showBle = false), *all))
    }

    @Test
    fun fineTestsJoinByTheirLogicAndALostRadioStaysForTheHold() {
        val loud = radio("ble:L", rssi = -40, name = "Alpha")
        val far = radio("ble:F", rssi = -90, name = "Bravo")
        assertEquals(emptyList<String>(), kept(FilterState(rssiMin = -50, nameQuery = "brav"), loud, far))
        assertEquals(listOf("ble:L", "ble:F"), kept(FilterState(rssiMin = -50, nameQuery = "brav", logic = FilterLogic.OR), loud, far))
        val lately = loud.copy(gone = true, lastSeen = now - 5_000)
        assertEquals(listOf("ble:L"), kept(FilterState(), lately, far.copy(gone = true, lastSeen = now - 20_000)))
    }

    @Test
    fun arrivalsHideKnownRadiosAndAccessPointsUntilTheFirstWifiScan() {
        val learning = ArrivalsState(active = true, knownKeys = setOf("ble:T"), bufferStartedAt = now - 1)
        val arrivals = FilterState(arrivalsOnly = true)
        assertEquals(listOf("ble:C"), kept(arrivals, tag, cam, ap, arrivals = learning))
        val scanned = learning.copy(learningUntil = now - 1)
        assertEquals(listOf("ble:C", "wifi:W"), kept(arrivals, tag, cam, ap, arrivals = scanned))
    }
}
