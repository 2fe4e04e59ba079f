/*
 * Feeds Remote ID advertisements through the shadow LE scanner's registered callbacks and checks
 * what the app does with them. The outputs checked are the aircraft report and its track,
 * notifications, alert-feed broadcasts and on-screen dialogs. Each test starts the activity and
 * the scan service first. Most then need tick() to advance the main looper so the scan's periodic
 * work runs the drone watches.
 */
package app.veltaza.ui

import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.activity.viewModelOf
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.domain.AircraftHistory
import app.veltaza.domain.AppSettings
import app.veltaza.radio.RadioPermissions
import app.veltaza.radio.ScanService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Remote ID drones over Bluetooth from the app's start: the scan service runs, and the phone's LE
 * scanner (Robolectric's shadow) hands its callback the drones' advertisements; the scan's tick
 * runs the drone watches.
 */
@RunWith(RobolectricTestRunner::class)
class DroneAlertsTest {

    private val app = RuntimeEnvironment.getApplication() as VeltazaApp
    /**
     * A getter, so each use fetches the adapter from the BluetoothManager again.
     */
    private val adapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private lateinit var activity: MainActivity
    private lateinit var screen: Screen

    @Before
    fun start() {
        // Permissions and an enabled adapter come before the activity is built, so the app finds
        // Bluetooth ready at start.
        shadowOf(app).grantPermissions(*RadioPermissions.request())
        shadowOf(adapter).setEnabled(true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        screen = Screen(activity).settle()
        // Starts whichever service the activity asked for, with the intent Robolectric recorded,
        // as flags 0 and start id 1.
        Robolectric.buildService(ScanService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        screen.settle()
    }

    private fun settings(change: (AppSettings) -> AppSettings) = app.config.update { it.copy(settings = change(it.settings)) }

    /**
     * Delivers one scan result at -60 dBm to every callback the scanner holds. If no scan is
     * registered, nothing is heard.
     */
    private fun hear(mac: String, bytes: ByteArray) = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach {
        it.onScanResult(0, ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(bytes), -60, 0L))
    }

    /** Lets the scan's next tick run. */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)).also { screen.settle() }

    /**
     * Titles of all posted notifications, read from the "android.title" extra.
     */
    private fun notes() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString("android.title") }

    /**
     * The "kind" extra of each broadcast sent with the app's alert action, in send order.
     */
    private fun feed() = shadowOf(app).broadcastIntents.filter { it.action == "app.veltaza.ALERT" }.map { it.getStringExtra("kind") }

    @Test
    fun aBluetoothDroneShowsInTheAircraftReportWithItsIdTypeAndTrack() {
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        // Three advertisements from one address: an ID, then two positions. The report must join
        // them into one aircraft whose single track keeps both fixes in arrival order.
        hear("D2:00:00:00:00:01", remoteId(basicId("1581F5FJD23")))
        hear("D2:00:00:00:00:01", remoteId(ridLocation(37.77490, -122.41940)))
        hear("D2:00:00:00:00:01", remoteId(ridLocation(37.77600, -122.41800)))
        screen.settle(10).tap("Reports").tap("Remote ID aircraft").settle(20)
        assertTrue(screen.texts().toString(), "1581F5FJD23" in screen.texts() && "Helicopter or multirotor" in screen.texts())
        // Each .single() asserts exactly one row, one picture and one track.
        val trail = AircraftHistory.pictures(vm.aircraftRows().value.single().passes).single().model.tracks.single().samples
        assertEquals(listOf(37.7749 to -122.4194, 37.776 to -122.418), trail.map { it.lat to it.lon })
    }

    @Test
    fun anEmergencyStatusNotifiesAndGoesToTheAlertFeed() {
        // The feed is switched on with a target package, so the alert must go out as exactly one
        // broadcast of kind "remote_id".
        settings { it.copy(alertFeed = true, alertFeedPackage = "org.example.listener") }
        // One advertisement carries both the ID and a location with status 3.
        hear("D2:00:00:00:00:02", remoteId(basicId("1581F5FJD24"), ridLocation(37.7749, -122.4194, status = 3)))
        tick()
        assertTrue(notes().toString(), "Remote ID emergency" in notes())
        assertEquals(listOf("remote_id"), feed())
    }

    @Test
    fun aDroneInsideTheBandNotifies() {
        // The band is 250 m, and the phone's fix is set before the drone is heard.
        settings { it.copy(droneNearM = 250) }
        val phone = Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.7749; longitude = -122.4194; accuracy = 10f; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(phone)
        // About 110 m north of the phone.
        hear("D2:00:00:00:00:03", remoteId(basicId("1581F5FJD25"), ridLocation(37.7759, -122.4194)))
        tick()
        assertTrue(notes().toString(), "Broadcast within 250 m" in notes())
    }

    @Test
    fun enoughNewRemoteIdsInTheWindowShowTheSwarmNotice() {
        // The swarm threshold is lowered to 3, so three distinct addresses, each with its own ID,
        // are enough.
        settings { it.copy(swarmMinIds = 3) }
        (1..3).forEach { hear("D2:00:00:00:01:0$it", remoteId(basicId("SWARM-$it"))) }
        tick()
        assertTrue(screen.texts().toString(), "Drone swarm detected" in screen.texts())
        screen.tap("Dismiss")
        // Dismiss must remove the notice from the screen.
        assertFalse("Drone swarm detected" in screen.texts())
    }

    @Test
    fun twoEmergenciesShowOneDialogThenTheSecondAfterDismiss() {
        hear("D2:00:00:00:00:04", remoteId(basicId("EMER-1"), ridLocation(37.7749, -122.4194, status = 3)))
        hear("D2:00:00:00:00:05", remoteId(basicId("EMER-2"), ridLocation(37.7749, -122.4194, status = 3)))
        tick()
        // Counts the emergency dialog lines now on screen. Two emergencies are heard before one
        // tick, but only one dialog shows at a time; the first Dismiss brings up the second, and
        // the next leaves none.
        fun shown() = screen.texts().count { it.endsWith("declared an emergency.") }
        assertEquals(1, shown())
        screen.tap("Dismiss")
        assertEquals(1, shown())
        screen.tap("Dismiss")
        assertEquals(0, shown())
    }
}
