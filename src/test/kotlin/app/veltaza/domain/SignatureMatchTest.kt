/*
 * Checks that a DeviceList wired to the built-in catalog tags an Apple offline-finding
 * advertisement with the airtag fleet and gives a flags-only advertisement no fleet at all.
 */
package app.veltaza.domain

import app.veltaza.radio.DeviceList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SignatureMatchTest {

    /**
     * Turns each pair of hex digits into one byte, so "07FF" gives 0x07 and -1, since toByte keeps
     * only the low eight bits.
     */
    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    @Test
    fun aFindMyFrameMatchesTheBuiltInTagSignatureAndNothingElseMatchesAPlainBeacon() {
        val catalog = DefaultCatalog.fleets()
        val list = DeviceList { signatureIds(it, catalog) }
        // Apple's company id 0x004C with the offline-finding frame type 0x12.
        val tag = list.hearBle("C1:22:33:44:55:66", -58, hex("020106" + "07FF4C0012020000"), now = 1_000L)
        val plain = list.hearBle("C1:22:33:44:55:77", -70, hex("020106"), now = 1_000L)
        assertTrue("fleet-airtag" in tag.fleetIds)
        assertEquals(emptySet<String>(), plain.fleetIds)
    }
}
