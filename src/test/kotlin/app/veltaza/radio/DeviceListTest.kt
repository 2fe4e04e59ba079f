/*
 * Feeds one raw BLE advertisement through DeviceList.hearBle with a two-fleet catalog and checks
 * the decoded sighting. The checks cover the key, local name, flags, SmartTag privacy id, Matter
 * vendor and discriminator, and the fleets matched.
 */
package app.veltaza.radio

import app.veltaza.domain.Fleet
import app.veltaza.domain.MatchRule
import app.veltaza.domain.RuleKind
import app.veltaza.domain.signatureIds
import org.junit.Assert.assertEquals
import org.junit.Test

class DeviceListTest {

    /**
     * Each two hex digits become one byte; toByte wraps values above 0x7F to negatives.
     */
    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun advertisementBytesBecomeADecodedSighting() {
        val ad = hex(
            "020106" + "0409546167" +
                // SmartTag service data (FD5A): separated, aging 1, privacy id 0102030405060708, battery full.
                "10165AFD" + "11010000" + "0102030405060708" + "03" +
                // Matter service data (FFF6): commissionable, discriminator 0x3F1, vendor 0xFFF1, product 0x8000.
                "0B16F6FF" + "00F103F1FF008000",
        )
        // Only tag should match. Its rule wants FD5A service data starting 11, which the SmartTag
        // block has, while the advertisement has no manufacturer data for company 0x004C.
        val fleets = listOf(
            Fleet(id = "tag", rules = listOf(MatchRule(RuleKind.SERVICE_DATA, "0000fd5a-0000-1000-8000-00805f9b34fb", dataPrefixHex = "11"))),
            Fleet(id = "other", rules = listOf(MatchRule(RuleKind.MANUFACTURER_ID, companyId = 0x004C))),
        )
        val s = DeviceList { signatureIds(it, fleets) }.hearBle("d2:11:22:33:44:55", -60, ad, now = 1_000L)
        // The lower-case MAC comes back upper-cased behind a ble: prefix.
        assertEquals("ble:D2:11:22:33:44:55", s.key)
        assertEquals("Tag", s.name)
        assertEquals(6, s.facts.advFlags)
        assertEquals("0102030405060708", s.smartTagId)
        assertEquals(0xFFF1, s.facts.matter?.vendorId)
        assertEquals(0x3F1, s.facts.matter?.discriminator)
        assertEquals(setOf("tag"), s.fleetIds)
    }
}
