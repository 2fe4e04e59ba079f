/*
 * Runs three radios, two BLE and one Wi-Fi, through FilterState.keeps with two signature fleets,
 * one setting at a time. It pins which filter drops which radio, and how AND and OR logic join the
 * fine tests.
 */
package app.veltaza.domain

import org.junit.Assert.assertEquals
import org.junit.Test

class FilterMatchTest {

    private val fleets = listOf(
        Fleet(id = "buds", kind = SignatureClass.AUDIO),
        Fleet(id = "cam", kind = SignatureClass.BODYWORN),
    )
    private val buds = Sighting("ble:buds", RadioKind.BLE, "C0:00:00:00:00:02", "Buds", rssi = -60, fleetIds = setOf("buds"), randomized = true)
    private val cam = Sighting("ble:cam", RadioKind.BLE, "00:1B:2C:00:00:03", "Cam 7", rssi = -80, fleetIds = setOf("cam"), vendor = "Axon")
    private val cafe = Sighting("wifi:cafe", RadioKind.WIFI, "00:1A:2B:3C:4D:5E", "Cafe", rssi = -70)

    private fun FilterState.kept() = listOf(buds, cam, cafe).filter { keeps(it, fleets) }.map { it.name }

    @Test
    fun radiosMatchesRandomizedAndSignaturesEachHoldOnTheirOwn() {
        assertEquals(listOf("Buds", "Cam 7", "Cafe"), FilterState().kept())
        assertEquals(listOf("Cafe"), FilterState(showBle = false).kept())
        // Under namedOnly the Wi-Fi Cafe is dropped, though it has a name.
        assertEquals(listOf("Buds", "Cam 7"), FilterState(namedOnly = true).kept())
        assertEquals(listOf("Cam 7", "Cafe"), FilterState(hideRandomizedBle = true).kept())
        assertEquals(listOf("Cam 7"), FilterState().toggleSignaturePick("cam", true).kept())
        // toggleSignatureHide turns the pick around, hiding Cam 7 instead of showing only it.
        assertEquals(listOf("Buds", "Cafe"), FilterState().toggleSignaturePick("cam", true).toggleSignatureHide().kept())
    }

    @Test
    fun fineTestsAndClassesJoinByAndOrOr() {
        // A show-only class keeps matches only; body-worn counts as wearable.
        assertEquals(listOf("Cam 7"), FilterState(useClassFilter = true, classes = setOf(SignatureClass.WEARABLE)).kept())
        assertEquals(listOf("Buds", "Cafe"), FilterState(useClassFilter = true, excludeClasses = true, classes = setOf(SignatureClass.WEARABLE)).kept())
        // rssiMin is inclusive: -60 and -70 stay, and -80 goes.
        assertEquals(listOf("Buds", "Cafe"), FilterState(rssiMin = -70).kept())
        // 4d5e occurs in Cafe only as the end of its MAC, 4D:5E, so the query ignores case and
        // colons.
        assertEquals(listOf("Cafe"), FilterState(rssiMin = -70, nameQuery = "4d5e").kept())
        // With OR a radio stays if any test passes: Buds and Cafe by signal, and Cam 7 by its Axon
        // vendor. With AND, no radio passes both.
        assertEquals(listOf("Buds", "Cam 7", "Cafe"), FilterState(rssiMin = -70, ouiQuery = "axon", logic = FilterLogic.OR).kept())
        assertEquals(emptyList<String>(), FilterState(rssiMin = -70, ouiQuery = "axon").kept())
    }
}
