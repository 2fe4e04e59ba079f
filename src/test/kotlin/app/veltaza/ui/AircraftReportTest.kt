/*
 * Drives the real MainActivity through the Remote ID aircraft report. Two Wi-Fi beacons carrying
 * one plate at two positions are handed to the app. The test then checks the view model's single
 * aircraft row and taps from Reports to the record. It checks the trail's points and looks for the
 * trail colour in a rendered screenshot. Last, it follows Open live to the detail page and returns
 * to the record through Earlier passes.
 */
package app.veltaza.ui

import android.net.wifi.ScanResult
import androidx.activity.viewModelOf
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.domain.AircraftHistory
import app.veltaza.hearWifi
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AircraftReportTest {

    @Test
    fun theAircraftReportListsARemoteIdDroneAndDrawsItsTrail() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as VeltazaApp
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        val screen = Screen(activity).settle()
        // A drone's beacon with a French Remote ID plate, heard at two positions.
        app.hearWifi(listOf(beacon(37.77490, -122.41940)))
        app.hearWifi(listOf(beacon(37.77600, -122.41800)))
        screen.settle(10)
        val record = vm.aircraftRows().value.single()
        assertEquals("FR-CTA-0042", record.id)
        screen.tap("Reports").tap("Remote ID aircraft").settle(20)
        assertTrue(screen.texts().toString(), "FR-CTA-0042" in screen.texts())
        // The row opens the aircraft's record, whose map draws the trail through both fixes.
        screen.tap("FR-CTA-0042").settle(30)
        assertEquals("FR-CTA-0042", vm.aircraftOpen.value)
        // The trail's samples come from the record's passes through AircraftHistory.pictures, not
        // from the screen.
        val trail = AircraftHistory.pictures(record.passes).single().model.tracks.single().samples
        assertEquals(listOf(37.7749 to -122.4194, 37.776 to -122.418), trail.map { it.lat to it.lon })
        assertTrue(screen.texts().toString(), screen.texts().any { it.contains("FR-CTA-0042") })
        screen.png(File("target/aircraft.png"))
        val image = javax.imageio.ImageIO.read(File("target/aircraft.png"))
        // Masking off the alpha byte leaves only RGB for the pixel comparison.
        val trailColour = (AircraftHistory.colorAt(record.passes, 0) and 0xFFFFFF).toInt()
        // Samples every second pixel in each direction for any colour close to the trail's.
        assertTrue((0 until image.height step 2).any { y -> (0 until image.width step 2).any { x -> near(image.getRGB(x, y), trailColour) } })
        // Its live link opens the drone in detail, whose aircraft card leads back to the record.
        screen.tap("Open live").settle(30)
        assertTrue(screen.texts().toString(), "First time in the last 14 days." in screen.texts())
        // Sets the open aircraft to an empty id, so the check after the Earlier passes tap
        // reflects that tap.
        vm.showAircraft("")
        screen.tap("Earlier passes").settle(30)
        assertEquals("FR-CTA-0042", vm.aircraftOpen.value)
    }

    /**
     * Compares the blue, green and red bytes, at shifts 0, 8 and 16, allowing up to 8 of
     * difference in each.
     */
    private fun near(rgb: Int, want: Int) = (0..2).all { i -> kotlin.math.abs((rgb shr (8 * i) and 255) - (want shr (8 * i) and 255)) <= 8 }

    /** A beacon carrying the French plate's vendor IE: its CTA id, latitude and longitude. */
    private fun beacon(lat: Double, lon: Double): ScanResult {
        val cta = "FR-CTA-0042".toByteArray()
        // Packs degrees times 1e5 as a big-endian 32-bit integer: 37.7749 gives 3777490, written
        // as four bytes high byte first.
        fun i32(v: Double) = (v * 1e5).toInt().let { n -> byteArrayOf((n shr 24).toByte(), (n shr 16).toByte(), (n shr 8).toByte(), n.toByte()) }
        // After four leading bytes the body is tag, length, value fields. They are 0x01 with one
        // byte, 0x03 with the plate text, then 0x04 and 0x05 with four bytes each for latitude and
        // longitude.
        val ie = byteArrayOf(0x6A, 0x5C, 0x35, 0x01) +
            byteArrayOf(0x01, 1, 1) + byteArrayOf(0x03, cta.size.toByte()) + cta +
            byteArrayOf(0x04, 4) + i32(lat) + byteArrayOf(0x05, 4) + i32(lon)
        @Suppress("DEPRECATION")
        return ScanResult().apply {
            BSSID = "60:60:1F:00:00:01"
            SSID = "drone"
            level = -55
            frequency = 2437
            capabilities = "[ESS]"
            // Element id 221 is the IEEE 802.11 vendor-specific information element.
            informationElements = arrayOf(ScanResult.InformationElement(221, 0, ie))
        }
    }
}
