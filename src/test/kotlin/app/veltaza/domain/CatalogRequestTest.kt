/*
 * Checks which BLE names CatalogRequest turns into an issue URL, and what the URL's body lists for
 * a pair of radios sharing a name.
 */
package app.veltaza.domain

import java.net.URLDecoder
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CatalogRequestTest {

    private fun ble(mac: String, name: String, services: List<String> = emptyList()) =
        Sighting(key = "ble:$mac", kind = RadioKind.BLE, mac = mac, name = name, serviceUuids = services)

    @Test
    fun onlyAFactoryStyleNameIsRequestedAndItsBodyNamesTheUsefulServicesOnly() {
        // A phone's, a stack's or a house's name, an id suffix, a hex blob and a plain word are no product.
        listOf("iPhone 13", "BT-40", "Bob's Home 2", "Tag-A1B2", "12AB-34CD", "Lamp").forEach { name ->
            val pair = listOf(ble("00:1B:2C:00:00:01", name), ble("00:1B:2C:00:00:02", name))
            // The name is the assertion message, so a failure says which one slipped through.
            assertNull(name, CatalogRequest.issueUrl(pair[0], pair))
        }
        val pair = listOf(
            ble("00:1B:2C:00:00:01", "Zeta-X20", listOf("0000180F-0000-1000-8000-00805F9B34FB", "0000FD5A-0000-1000-8000-00805F9B34FB")),
            ble("00:1B:2C:00:00:02", "Zeta-X20", listOf("fd5a", "1800")),
        )
        val body = URLDecoder.decode(CatalogRequest.issueUrl(pair[0], pair)!!.substringAfter("&body="), Charsets.UTF_8)
        // FD5A appears once, though one radio lists it as a full 128-bit UUID and the other as
        // lower-case fd5a. The vendor prefix is the MAC's first three octets.
        assertTrue(body, body.contains("Vendor prefix: 00:1B:2C\nServices: FD5A\n"))
    }
}
