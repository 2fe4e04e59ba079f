/*
 * Runs the path report end to end against the server of DevServerRule. A sit is walked over three
 * fixes with one radio heard, and the Path report loads four zoom-16 tiles. The screenshot is then
 * checked for tile colours. Next the network is dropped and the window reloaded with forceFresh.
 * This first empties `pathTiles`, and the same four tiles must then come back. `waitFor` polls
 * with real sleeps between frames because the tiles arrive after the calls that request them
 * return.
 */
package app.veltaza.ui

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.activity.viewModelOf
import app.veltaza.DevServerRule
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.hearBle
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PathReportTest {

    @Test
    fun thePathReportDrawsTheTrackAndRadiosOverFetchedTilesAndAgainFromTheCacheOffline() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as VeltazaApp
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        val screen = Screen(activity).settle()
        // The phone has a network that reaches the internet, as PlaceLookup asks before fetching.
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The capability is set on the active network, so that network counts as reaching the
        // internet.
        cm.setNetworkCapabilities(app.getSystemService(ConnectivityManager::class.java)!!.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        vm.startSit("Walk")
        screen.settle(30)
        // A walk across the four served zoom-16 tiles, with a radio heard half way.
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val t0 = System.currentTimeMillis()
        app.onFix(fix(37.7700, -122.4270, t0))
        app.onFix(fix(37.7749, -122.4194, t0 + 1_000L))
        app.hearBle(ScanResult(adapter.getRemoteDevice("D2:11:22:33:44:55"), ScanRecord.parseFromBytes(advertisement("Tile")), -60, 0L))
        app.onFix(fix(37.7800, -122.4140, t0 + 2_000L))
        screen.settle(30)
        screen.tap("Reports").tap("Path")
        // The expected tiles as (zoom, x, y), four in all: x 10481 and 10482 crossed with y 25330
        // and 25331.
        val served = listOf(10481, 10482).flatMap { x -> listOf(25330, 25331).map { y -> Triple(16, x, y) } }
        waitFor(screen) { vm.pathTiles.value.size == 4 }
        // Sorting by string makes the check independent of load order; `served` is already built
        // in that order.
        assertEquals(served, vm.pathTiles.value.map { Triple(it.z, it.x, it.y) }.sortedBy { it.toString() })
        val model = checkNotNull(vm.pathModel.value)
        // One sample for each of the three fixes.
        assertEquals(3, model.samples.size)
        assertEquals(listOf("D2:11:22:33:44:55"), model.dots.map { it.mac })
        assertTrue("Walk" in screen.texts())
        val online = colours(screen, "target/path-online.png")
        // Two of the served tiles' colours and the track's colour are on screen.
        assertTrue(online.any { near(it, 0xF2EFE9) } && online.any { near(it, 0xC8FACC) })

        // Offline: no network, the tiles shown are dropped, and the same map comes from the disk cache.
        cm.setActiveNetworkInfo(null)
        // These bounds enclose all three fixes: latitude 37.7700 to 37.7800 and longitude
        // -122.4270 to -122.4140.
        vm.refreshSitPathWindow(37.7697, 37.7804, -122.4275, -122.4138, forceFresh = true)
        assertEquals(emptyList<Any>(), vm.pathTiles.value)
        waitFor(screen) { vm.pathTiles.value.size == 4 }
        assertEquals(served, vm.pathTiles.value.map { Triple(it.z, it.x, it.y) }.sortedBy { it.toString() })
        assertTrue(colours(screen, "target/path-offline.png").any { near(it, 0xC8FACC) })
    }

    private fun fix(lat: Double, lon: Double, at: Long) = Location("gps").apply { latitude = lat; longitude = lon; time = at }

    /**
     * Tries up to 100 times, 100 ms apart (about ten seconds), settling two frames between tries.
     * A final check throws "timed out".
     */
    private fun waitFor(screen: Screen, done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            Thread.sleep(100)
            screen.settle(2)
        }
        check(done()) { "timed out" }
    }

    private fun colours(screen: Screen, path: String): Set<Int> {
        screen.settle(60).png(File(path))
        val image = ImageIO.read(File(path))
        // Samples every fourth pixel in both directions, without alpha, to keep the set small.
        return (0 until image.height step 4).flatMap { y -> (0 until image.width step 4).map { x -> image.getRGB(x, y) and 0xFFFFFF } }.toSet()
    }

    /**
     * True when each of the three colour bytes is within 3 of the wanted colour.
     */
    private fun near(rgb: Int, want: Int) = (0..2).all { i -> kotlin.math.abs((rgb shr (8 * i) and 255) - (want shr (8 * i) and 255)) <= 3 }

    companion object {
        /**
         * As a JUnit class rule, the server rule applies once around all tests of the class.
         */
        @get:ClassRule
        @JvmStatic
        val server = DevServerRule()
    }
}
