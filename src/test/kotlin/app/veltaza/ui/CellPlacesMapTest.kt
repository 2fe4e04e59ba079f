/*
 * Exercises cell monitoring end to end under Robolectric. It grants the requested permissions,
 * seeds the app's tile cache, fakes one registered LTE cell and a GPS fix, starts the scan service
 * and opens the Today page. It then polls screenshots until pixels of one exact colour form a
 * blob, and checks where that blob sits and that the place's coordinates show as text.
 */
package app.veltaza.ui

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import androidx.compose.ui.geometry.Offset
import app.veltaza.VeltazaApp
import app.veltaza.radio.ScanService
import app.veltaza.ui.screen.SettingsDriver
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.tan
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder

@RunWith(RobolectricTestRunner::class)
class CellPlacesMapTest {

    @Test
    fun theCellWatchShowsItsPlaceOnAMap() {
        val app = RuntimeEnvironment.getApplication() as VeltazaApp
        // Grants each permission the manifest requests; the !! fails the test if that array is
        // null.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, 4096).requestedPermissions!!)
        // Map tiles saved earlier around the spot, at the zooms a small map may ask for.
        val png = File("stubs/devserver/files/tile.openstreetmap.org/16/10482/25331.png").readBytes()
        // For each zoom from 14 to 19, the Web Mercator tile formula turns the fix's longitude and
        // latitude into a column and row. At zoom 16, n is 65536 and x is (57.5806 / 360) × 65536
        // ≈ 10482, the sample tile's column. A 7×7 block around that tile gets the same bytes, 294
        // files in all.
        for (z in 14..19) {
            val n = 1 shl z
            val x = ((-122.4194 + 180.0) / 360.0 * n).toInt()
            val y = ((1.0 - ln(tan(37.7749 * PI / 180) + 1 / cos(37.7749 * PI / 180)) / PI) / 2.0 * n).toInt()
            for (dx in -3..3) for (dy in -3..3) File(app.filesDir, "map-tiles/osm/$z/${x + dx}/${y + dy}.tile").apply { parentFile!!.mkdirs() }.writeBytes(png)
        }
        val lte = CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").setTac(7).setCi(12345).setPci(3).setEarfcn(5230).build()
        shadowOf(app.getSystemService(TelephonyManager::class.java))
            .setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(lte).build()))
        val settings = SettingsDriver()
            .open("Cell connection monitoring").toggle("Monitor the cell connection")
        // Starts the service with the intent Robolectric recorded as the next started service.
        Robolectric.buildService(ScanService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 37.7749; longitude = -122.4194; accuracy = 5f; speed = 0f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            },
        )
        // Advances the main looper 11 seconds so timed work queued by the service can run before
        // the page is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        settings.reveal("Today")
        // The map comes once its tiles are read; each place is a pin.
        var pin: Offset? = null
        // Each poll idles the looper 300 ms before taking a screenshot.
        settings.waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            pin = pinOnScreen(settings)
            pin != null
        }
        // The pin stands over the map's middle, above the place's row.
        assertTrue(kotlin.math.abs(pin!!.x - settings.screen.scene.constraints.maxWidth / 2f) < 20f)
        assertTrue("37.77490, -122.41940" in settings.texts())
    }

    /** The centre of the place pin on the screen, or null while none is drawn. */
    private fun pinOnScreen(settings: SettingsDriver): Offset? {
        val file = File("target/cell-places.png")
        settings.screen.png(file)
        val image = ImageIO.read(file)
        // Scans every pixel row by row, masks off alpha, and keeps the coordinates of pixels equal
        // to 0x2563EB.
        val hits = (0 until image.height).flatMap { y -> (0 until image.width).filter { x -> image.getRGB(x, y) and 0xFFFFFF == 0x2563EB }.map { x -> x to y } }
        // Fewer than 20 matches counts as no pin, so stray pixels are not taken for one. Otherwise
        // the centre is the mean of the hits; for example, x from 10 to 29 in one row gives 19.5.
        if (hits.size < 20) return null
        return Offset(hits.map { it.first }.average().toFloat(), hits.map { it.second }.average().toFloat())
    }
}
