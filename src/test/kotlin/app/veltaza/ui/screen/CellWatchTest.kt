/*
 * Feeds one registered LTE cell and one still GPS location to the scan service, then checks the
 * cell book and the cell watch page. Permissions are granted and the cell is set before the watch
 * is switched on. The service is then built from the intent the app started, and the location is
 * followed by 11 seconds of main looper time before the book is read.
 */
package app.veltaza.ui.screen

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import app.veltaza.VeltazaApp
import app.veltaza.radio.ScanService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder

/**
 * J37: with the cell watch on, the serving cell the scan service reads where the phone stays is
 * listed under its place, which opens on its cells.
 */
@RunWith(RobolectricTestRunner::class)
class CellWatchTest {

    @Test
    fun aFedCellIsListedUnderItsPlaceAndOpens() {
        val app = RuntimeEnvironment.getApplication() as VeltazaApp
        // 4096 is PackageManager.GET_PERMISSIONS, which fills requestedPermissions; all of them
        // are granted.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, 4096).requestedPermissions!!)
        // MCC 310 and MNC 260, which the book joins into the plmn "310-260".
        val lte = CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").setTac(7).setCi(12345).setPci(3).setEarfcn(5230).build()
        shadowOf(app.getSystemService(TelephonyManager::class.java))
            .setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(lte).build()))

        val settings = SettingsDriver().open("Cell connection monitoring").toggle("Monitor the cell connection")
        // The scan service the app asked for runs, and reads the cell and the fixes.
        Robolectric.buildService(ScanService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 37.7749
                longitude = -122.4194
                accuracy = 5f
                speed = 0f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            },
        )
        // Advances the main looper's clock 11 s so delayed work posted there runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        settings.screen.settle()

        val place = app.cells.bookFlow.value.places.single()
        assertEquals("310-260", place.cells.single().identity.plmn)
        // reveal brings the "Today" section into view; the count is searched for in all its texts
        // joined together.
        assertTrue("1 cell" in settings.reveal("Today").texts().joinToString())
        // The place row is labelled with its coordinates to five decimals.
        settings.tap("37.77490, -122.41940")
        assertTrue("Cell  ·  12345" in settings.texts())
        // Back closes the place before the topic.
        settings.activity.onBackPressed()
        settings.screen.settle()
        assertTrue("Monitor the cell connection" in settings.texts())
    }
}
