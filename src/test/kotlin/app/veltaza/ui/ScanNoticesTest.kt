/*
 * Drives the app under Robolectric, feeds scan input straight into the app object or into platform
 * shadows, and checks that the resulting notice shows on screen and leaves again through its own
 * control. Each test builds its own activity or SettingsDriver. The screen is settled after input
 * and before its texts are read. Failed assertions carry the whole text list as their message, so
 * a failure shows what the screen held instead.
 */
package app.veltaza.ui

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import androidx.activity.viewModelOf
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.domain.ViewMode
import app.veltaza.hearBle
import app.veltaza.hearWifi
import app.veltaza.radio.ScanService
import app.veltaza.ui.screen.SettingsDriver
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder

/** The notices the scan raises reach the screen: trusted networks, floods, GNSS and the cell watch. */
@RunWith(RobolectricTestRunner::class)
class ScanNoticesTest {

    @Test
    fun aTrustedNetworkHeardOpenFromAnotherAddressWarnsUntilTheAddressIsLearned() {
        // The watch is switched on before anything is trusted, so the hearings fed below are
        // checked against the trusted store.
        val settings = SettingsDriver().open("Trusted networks monitoring").toggle("Watch trusted networks")
        val app = settings.activity.application as VeltazaApp
        // Live, the network's page, and "Trust this network" with its one access point checked.
        settings.trustHomeNet("00:11:22:33:44:55")
        // Only the one address that was tapped is stored under HomeNet, so the twin's address
        // below is unknown to the store.
        assertEquals(listOf("00:11:22:33:44:55"), app.trusted.snapshot().nets.single { it.ssid == "HomeNet" }.aps.map { it.bssid })
        // The name, open, from another maker's address: the second loud hearing warns.
        val twin = homeNet("00:AA:BB:CC:DD:EE", "[ESS]")
        val warning = "Possible evil twin of \"HomeNet\": open security, unknown device"
        // Two identical scans, each at the -50 dBm level that homeNet sets.
        repeat(2) { app.hearWifi(listOf(twin)) }
        settings.screen.settle()
        assertTrue(settings.texts().toString(), warning in settings.texts())
        // Learning the address closes the warning, and it stays quiet after.
        settings.tap("Learn this access point")
        assertFalse(warning in settings.texts())
        repeat(2) { app.hearWifi(listOf(twin)) }
        settings.screen.settle()
        // The store's notice is checked as well as the screen, so a notice raised but never shown
        // would still fail here.
        assertNull(app.trusted.notice.value)
        assertFalse(warning in settings.texts())
    }

    @Test
    fun aBleFloodShowsItsLineAndHidesItsRadios() {
        // A full activity rather than SettingsDriver, because this test reads Live's list and the
        // view model directly.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as VeltazaApp
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        val screen = Screen(activity).settle()
        // Closing the tour and choosing the list view let each radio appear as a row whose texts
        // include its MAC.
        vm.finishLiveTour()
        vm.setViewMode(ViewMode.LIST)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        // Each hearing wraps the advertisement bytes in a real ScanResult with RSSI -60 and
        // timestamp 0 before it reaches the app.
        fun hear(mac: String, name: String) =
            app.hearBle(ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(advertisement(name)), -60, 0L))
        // Heard before the flood, at a fixed address, so it is the one radio expected to remain.
        hear("00:1A:7D:DA:71:13", "Kettle")
        // 25 new radios with random addresses within seconds.
        repeat(25) { i -> hear("D2:00:00:00:00:%02X".format(i), "Spam") }
        screen.settle()
        // The text after "since " is not fixed, so only the line's start and end are matched.
        val line = screen.texts().firstOrNull { it.startsWith("BLE flood: 25 new radios since ") }
        assertTrue(screen.texts().toString(), line != null && line.endsWith("Hiding 25 flood radios"))
        // The 25 Spam radios are gone from the view model's devices, not just from the screen.
        assertEquals(listOf("00:1A:7D:DA:71:13"), vm.ui.value.devices.map { it.mac })
        assertTrue("00:1A:7D:DA:71:13" in screen.texts())
    }

    @Test
    fun aMockFixShowsTheGnssDialogWhichDismisses() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as VeltazaApp
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        val screen = Screen(activity).settle()
        // The GNSS watch is on (its switch waits for a calibration) and a mock-location app makes the fix.
        vm.updateSettings { it.copy(gnssMonitor = true) }
        // isMock marks the location as coming from a mock provider; its time is the current wall
        // clock.
        app.onFix(Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.7749; longitude = -122.4194; isMock = true; time = System.currentTimeMillis() })
        screen.settle()
        // The title is read from the notice rather than written out, so this check holds whatever
        // the wording.
        val title = checkNotNull(vm.gnssNotice.value).title
        assertTrue(screen.texts().toString(), title in screen.texts())
        screen.tap("OK")
        assertFalse(title in screen.texts())
        // Dismissing hides the dialog but keeps the notice: gnssNotice stays non-null with
        // showDialog false.
        assertFalse(checkNotNull(vm.gnssNotice.value).showDialog)
    }

    @Test
    fun aNewCellAtALearnedPlaceShowsTheCellDialog() {
        val app = RuntimeEnvironment.getApplication() as VeltazaApp
        // 4096 is PackageManager.GET_PERMISSIONS, without which requestedPermissions is not
        // filled; every permission the app requests is granted, so no cell or location read is
        // refused for want of one.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, 4096).requestedPermissions!!)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // Each call replaces the cell list with one registered LTE cell; only the cell id changes
        // between calls, so serve(67890) presents a different cell with the same network codes and
        // area.
        fun serve(ci: Int) = telephony.setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setRegistered(true)
            .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").setTac(7).setCi(ci).setPci(3).setEarfcn(5230).build()).build()))
        serve(12345)
        val settings = SettingsDriver().open("Cell connection monitoring").toggle("Monitor the cell connection").tap("None")
        // nextStartedService is the intent the app started once the switch went on; Robolectric
        // runs no started service by itself, so it is built, created and started here with flags 0
        // and start id 1.
        Robolectric.buildService(ScanService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        // A still location (speed 0, 5 m accuracy) with current wall and elapsed times, followed
        // by 11 seconds of main looper time so delayed work posted there runs.
        fun stayAt(lat: Double) {
            location.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = -122.4194; accuracy = 5f; speed = 0f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        }
        // The phone stays, leaves (the place's visit ends with its cell learned), and comes back
        // to find another cell.
        stayAt(37.7749)
        // 0.01° further north, about 1.1 km, is where the phone goes to leave the place.
        stayAt(37.7849)
        // The new cell is served before the return, so it is what the phone finds there.
        serve(67890)
        stayAt(37.7749)
        settings.screen.settle()
        val sentence = "This phone connected to a cell it has not used in this location."
        assertTrue(settings.texts().toString(), sentence in settings.texts())
        // Several texts read "OK"; the last one is tapped.
        settings.tapLast("OK")
        assertFalse(sentence in settings.texts())
        // Forgetting the open place closes it, and the first Back then leaves the topic.
        settings.tap("37.77490, -122.41940").tap("Forget this place").tapLast("Forget this place")
        settings.activity.onBackPressed()
        settings.screen.settle()
        assertFalse(settings.texts().toString(), "Monitor the cell connection" in settings.texts())
    }
}
