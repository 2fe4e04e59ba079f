package app.veltaza.radio

import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.activity.viewModelOf
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.domain.AlertFeed
import app.veltaza.domain.AppSettings
import app.veltaza.domain.WatchTarget
import app.veltaza.ui.VeltazaViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The scan from the start: the app starts with the radio permissions granted, its scan service
 * runs, and the phone's radios (Robolectric's shadows) hand it two BLE advertisements, a Tile
 * that the built-in catalog knows and a kettle that nothing matches, and one Wi-Fi network.
 */
@RunWith(RobolectricTestRunner::class)
class ScanServiceTest {

    private val app = RuntimeEnvironment.getApplication() as VeltazaApp
    private val tileKey = "ble:D2:11:22:33:44:55"

    @Before
    fun grant() {
        shadowOf(app).grantPermissions(*RadioPermissions.request())
    }

    private fun hex(s: String) = s.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    private fun settings(change: (AppSettings) -> AppSettings) = app.config.update { it.copy(settings = change(it.settings)) }

    /** Starts the app, lets the phone's radios hear the three, and runs the scan service it asked for. */
    private fun scan(): Pair<ActivityController<MainActivity>, VeltazaViewModel> {
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        // Flags, the complete name "Tile" and Tile's service UUID FEED.
        scanner.addScanResult(ScanResult(adapter.getRemoteDevice("D2:11:22:33:44:55"), ScanRecord.parseFromBytes(hex("020106" + "050954696C65" + "0303EDFE")), -60, 0L))
        scanner.addScanResult(ScanResult(adapter.getRemoteDevice("00:1A:7D:DA:71:13"), ScanRecord.parseFromBytes(hex("020106" + "07094B6574746C65")), -75, 0L))
        val cafe = android.net.wifi.ScanResult().apply {
            @Suppress("DEPRECATION")
            SSID = "Cafe Guest"
            BSSID = "00:11:22:33:44:55"
            level = -70
            frequency = 2437
            capabilities = "[WPA2-PSK-CCMP][ESS]"
        }
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(listOf(cafe))

        val started = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = started.get()
        Screen(activity).settle()
        Robolectric.buildService(ScanService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        Screen(activity).settle()
        return started to viewModelOf(activity, VeltazaViewModel::class)
    }

    @Test
    fun theRadiosHeardFillTheListAndTheLog() {
        val (_, vm) = scan()

        val ui = vm.ui.value
        val byName = ui.devices.associateBy { it.name }
        assertEquals(setOf("Tile", "Kettle", "Cafe Guest"), byName.keys)
        assertEquals(listOf(-60, -75, -70), listOf("Tile", "Kettle", "Cafe Guest").map { byName.getValue(it).rssi })
        assertEquals(setOf("fleet-tile"), byName.getValue("Tile").fleetIds)
        assertTrue(byName.getValue("Kettle").fleetIds.isEmpty() && byName.getValue("Cafe Guest").fleetIds.isEmpty())
        // The header: one Wi-Fi network, two BLE radios, one matched.
        assertEquals(listOf(1, 2, 1, true), listOf(ui.wifiNow, ui.bleNow, ui.namedNow, ui.scanning))

        val logged = runBlocking { app.logs.readRadios() }
        assertEquals(setOf("Tile", "Kettle", "Cafe Guest"), logged.map { it.name }.toSet())

        // A fix the phone delivers reaches the app.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.85; longitude = 2.35; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(48.85 to 2.35, app.currentFix())
    }

    @Test
    fun aWatchedRadioAlertsOnScreenInTheShadeAndToTheFeed() {
        app.config.update { it.copy(watchlist = listOf(WatchTarget(id = "watch-tile", fleetId = "fleet-tile", label = "Tile"))) }
        // The feed token is made when the settings load, as on any start after the first.
        settings { AlertFeed.ensure(it.copy(alertShade = true, alertFeed = true, alertFeedPackage = "org.example.listener")) }
        val (_, vm) = scan()

        // Only the Tile is watched: one broadcast, to the named package only.
        val sent = shadowOf(app).broadcastIntents.filter { it.action == "app.veltaza.ALERT" }
        assertEquals(1, sent.size)
        assertEquals("org.example.listener", sent[0].`package`)
        assertEquals("watched_radio", sent[0].getStringExtra("kind"))
        assertEquals("Tile", sent[0].getStringExtra("signature"))

        assertEquals(setOf(tileKey), vm.alertedKeys.value)
        assertEquals(setOf(tileKey), vm.flashKeys.value)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(vm.flashKeys.value.isEmpty())

        // Its notification opens the app on the radio.
        val notes = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        val opens = notes.mapNotNull { n -> n.contentIntent?.let { shadowOf(it).savedIntent.getStringExtra("device_key") } }
        assertEquals(listOf(tileKey), opens)
    }

    @Test
    fun aTapOnAWatchedRadiosNotificationShowsItsDetailPage() {
        app.config.update { it.copy(watchlist = listOf(WatchTarget(id = "watch-tile", fleetId = "fleet-tile", label = "Tile"))) }
        settings { it.copy(alertShade = true) }
        val (started, _) = scan()
        val tap = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.mapNotNull { it.contentIntent }.single()
        // The tap brings the running screen its intent: the radio's detail page shows.
        started.newIntent(shadowOf(tap).savedIntent)
        val shown = Screen(started.get()).settle(20).texts()
        assertTrue(shown.toString(), "Most likely Tile" in shown)
    }
}
