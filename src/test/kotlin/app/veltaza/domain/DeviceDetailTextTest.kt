/*
 * Builds the share text for one BLE tag tied to a single fleet that has an attention note and a
 * service-data decoder. It checks the text's lines with demo mode off and on.
 */
package app.veltaza.domain

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceDetailTextTest {
    /**
     * rawHex holds 14 hex digits, the 7 bytes the masked line counts.
     */
    private val tag = Sighting(
        key = "ble:C0:11:22:33:44:55",
        kind = RadioKind.BLE,
        mac = "C0:11:22:33:44:55",
        name = "Tag 7",
        rssi = -62,
        fleetIds = setOf("fleet-find-hub"),
        rawHex = "0201061AFF4C00",
        facts = RadioFacts(serviceData = listOf(ServiceDataRecord("FEAA", "41"))),
        latitude = 48.85837,
        longitude = 2.29448,
    )
    /**
     * Decodes field frame from offset 0 of the FEAA service data, so the tag's 41 shows as Frame:
     * 41.
     */
    private val findHub = Fleet(
        id = "fleet-find-hub",
        name = "Find Hub tag",
        attentionNote = "Check your bag.",
        decode = FleetDecode(DecodeSource.SERVICE_DATA, "FEAA", fields = listOf(DecodeField("frame", "Frame", 0))),
    )

    /**
     * mine is true, and the fleet name is the only guess passed in.
     */
    private fun share(demo: Boolean) = DeviceDetailText.build(
        tag, listOf(findHub.name),
        attention = attentionNotes(tag, listOf(findHub)), fleets = listOf(findHub), mine = true, demo = demo,
    )

    @Test
    fun shareTextReadsTheDeviceItsGuessNotesAndDecodedFields() {
        val text = share(demo = false)
        assertTrue(text.contains("MAC: C0:11:22:33:44:55"))
        assertTrue(text.contains("What this looks like: Most likely Find Hub tag"))
        assertTrue(text.contains("EXTRA ATTENTION (Find Hub tag): Check your bag."))
        assertTrue(text.contains("Frame: 41"))
        assertTrue(text.contains("How loud here (RSSI): -62 dBm · medium"))
        assertTrue(text.contains("Last fix: 48.85837, 2.29448"))
        // The raw advertisement is printed as bytes separated by spaces.
        assertTrue(text.contains("Raw advertisement: 02 01 06 1A FF 4C 00"))
    }

    @Test
    fun demoModeMasksWhereItWasAndTheRawBytes() {
        val text = share(demo = true)
        assertTrue(text.contains("MAC: C0:11:22:33:44:55"))
        assertFalse(text.contains("48.85837"))
        assertTrue(text.contains("Last fix: masked"))
        // Demo mode keeps the MAC but hides the fix and the raw bytes, leaving only their count.
        assertTrue(text.contains("Raw advertisement: masked · 7 bytes"))
        assertFalse(text.contains("02 01 06"))
    }
}
