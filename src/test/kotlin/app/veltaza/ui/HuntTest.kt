package app.veltaza.ui

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Looper
import androidx.activity.viewModelOf
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.domain.HuntCue
import app.veltaza.hearBle
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HuntTest {
    private val mac = "D4:00:00:00:00:44"
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val app = activity.application as VeltazaApp
    private val vm = viewModelOf(activity, VeltazaViewModel::class)

    /** One advertisement of the hunted radio at [rssi], as the scan service hands it over. */
    private fun hear(rssi: Int) {
        Thread.sleep(5)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        app.hearBle(ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(advertisement("Tagg-4", "FFFF0A01")), rssi, 0L))
    }

    /** Lets the hunt follow its readings: frames pass and the main looper's clock moves on. */
    private fun Screen.follow(): Screen {
        settle(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        return settle(5)
    }

    /** Hears the radio, opens it from the live list and taps Hunt on its detail. */
    private fun openHunt(): Screen {
        hear(-80)
        // Past the live tour, the class view opens the unmatched radios.
        val screen = Screen(activity).settle(30).tap("Skip").tap("Hide empty").tap("Unmatched")
        screen.tap(screen.texts().firstOrNull { it.contains("Tagg-4") || it.contains(mac) } ?: error(screen.texts().toString())).settle(20)
        return screen.scrollTo("Hunt").click("Hunt").follow()
    }

    @Test
    fun huntShowsTheSignalAndPeakAsReadingsArriveAndStops() {
        val screen = openHunt()
        assertTrue(vm.hunt.value.active)
        hear(-70)
        screen.follow()
        hear(-62)
        screen.follow()
        screen.png(File("target/hunt.png"))
        var texts = screen.texts()
        assertTrue(texts.toString(), "-62" in texts)
        assertTrue(texts.toString(), "Loudest this hunt  — -62 dBm" in texts)
        // A softer reading changes the signal shown, not the peak.
        hear(-75)
        texts = screen.follow().texts()
        assertTrue(texts.toString(), "-75" in texts && "Loudest this hunt  — -62 dBm" in texts)
        assertEquals(HuntCue.FURTHER, vm.hunt.value.cue)
        assertEquals(listOf(-80, -70, -62, -75), vm.hunt.value.samples.map { it.rssi })
        // Stop: the hunt ends and the detail shows again; later readings no longer land.
        screen.click("Stop hunting").follow()
        assertFalse(vm.hunt.value.active)
        assertTrue(screen.texts().toString(), "Hunt" in screen.texts())
        hear(-50)
        screen.follow()
        assertEquals(-62, vm.huntPeakRssi.value)
    }

    @Test
    fun aRepeatedReadingAddsNoSampleAndTheTrailIsPlacedWhereAFixWasAtHand() {
        app.onFix(android.location.Location("gps").apply { latitude = 37.7749; longitude = -122.4194; accuracy = 5f; time = System.currentTimeMillis() })
        val screen = openHunt()
        val first = vm.huntSamples.value
        // The same snapshot again (no newer hearing) adds nothing.
        screen.follow()
        assertEquals(first, vm.huntSamples.value)
        hear(-66)
        screen.follow()
        val hunt = vm.hunt.value
        assertTrue(hunt.onGlobe)
        assertEquals(2, hunt.samples.size)
        assertTrue(hunt.trail.isNotEmpty() && hunt.trail.all { Math.abs(it.lat - 37.7749) < 0.001 })
        assertEquals(-66, hunt.trail.maxOf { it.rssi })
    }
}
