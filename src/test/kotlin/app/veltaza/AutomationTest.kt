/*
 * Drives the automation interface under Robolectric as another app would, through broadcasts. Each
 * call goes through send, which broadcasts the action, runs the AutomationService the receiver
 * starts until it stops itself, and parses automation/status.txt into a map that the tests check.
 * The setup step grants the radio permissions, allows automation and empties the queue of started
 * services, so later checks of nextStartedService see only what a test caused. recordSit builds a
 * sit that heard one BLE radio named Tile at a fix, which the export tests then write out.
 */
package app.veltaza

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.location.Location
import android.os.Looper
import app.veltaza.domain.Automation
import app.veltaza.radio.RadioPermissions
import app.veltaza.radio.ScanService
import app.veltaza.ui.advertisement
import app.veltaza.ui.click
import app.veltaza.ui.scrollTo
import java.io.File
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class AutomationTest {

    /**
     * JUnit makes a fresh instance for each test, so every test gets its own started and resumed
     * activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val app = activity.get().application as VeltazaApp

    @Before
    fun allow() {
        shadowOf(app).grantPermissions(*RadioPermissions.request())
        // Without this flag every action is refused, as the last test shows.
        app.config.update { it.copy(settings = it.settings.copy(automationAllowed = true)) }
        // nextStartedService pops one entry per call, so the loop drains starts queued during
        // setup; otherwise send would find those instead of AutomationService.
        while (shadowOf(app).nextStartedService != null) Unit
    }

    @Test
    fun startScanStartsTheScanServiceAndStatusSaysScanning() {
        val asked = send(Automation.START_SCAN)
        assertEquals("true", asked["ok"])
        val scan = shadowOf(app).nextStartedService
        assertEquals(ScanService::class.java.name, scan.component?.className)
        // START_SCAN only asks for the service; the test must create and start ScanService itself
        // before the status can say scanning.
        Robolectric.buildService(ScanService::class.java, scan).create().startCommand(0, 1)
        idle()
        assertEquals("true", send(Automation.SCAN_STATUS)["scanning"])
    }

    @Test
    fun stopScanStopsTheScanServiceAndStatusSaysNotScanning() {
        // The scan is started directly rather than by broadcast, so only STOP_SCAN goes through
        // automation here.
        val scan = Robolectric.buildService(ScanService::class.java).create().startCommand(0, 1)
        idle()
        val status = send(Automation.STOP_SCAN)
        assertEquals("true", status["ok"])
        assertEquals(ScanService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        // Scanning is asked about only after the service is destroyed.
        scan.destroy()
        assertEquals("false", send(Automation.SCAN_STATUS)["scanning"])
    }

    @Test
    fun scanStatusAnswersWithTheWholeState() {
        val status = send(Automation.SCAN_STATUS)
        // toList keeps order, and send builds the map in line order, so this also fixes the order
        // of lines in status.txt.
        assertEquals(
            listOf("ok", "action", "scanning", "sit", "saved", "file", "format", "watching", "error"),
            status.keys.toList(),
        )
        assertEquals(Automation.SCAN_STATUS, status["action"])
        assertEquals("false", status["scanning"])
        assertEquals("none", status["watching"])
        // Asking for status starts no service.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun closeSendsTheScreenToTheBack() {
        val status = send(Automation.CLOSE)
        assertEquals("true", status["ok"])
        assertEquals("", status["error"])
    }

    @Test
    fun startSitOpensANamedSitOnce() {
        // The sit key carries the name of the open sit.
        assertEquals("Ridge", send(Automation.START_SIT, Automation.EXTRA_NAME to "Ridge")["sit"])
        assertEquals("Ridge", app.sits.ui.value.open?.name)
        val again = send(Automation.START_SIT, Automation.EXTRA_NAME to "Other")
        // A second start while one is open is refused, and the first sit stays open.
        assertEquals("false", again["ok"])
        assertEquals(Automation.ALREADY_OPEN, again["error"])
    }

    @Test
    fun stopSitEndsTheSitAndSavesItInTheKindLastUsed() {
        // With nothing open, stopping reports NONE_OPEN.
        assertEquals(Automation.NONE_OPEN, send(Automation.STOP_SIT)["error"])
        app.config.update { it.copy(settings = it.settings.copy(exportSitOnEnd = true)) }
        // The kind last chosen in Reports › Sit export.
        Screen(activity.get()).settle().tap("Reports").settle(10).scrollTo("Sit export").click("Sit export").settle(10).click("KML — Google Earth")
        recordSit("Ridge")
        val status = send(Automation.STOP_SIT)
        assertEquals("true", status["ok"])
        // After the stop no sit is open, so sit is empty and saved names the one just ended.
        assertEquals("", status["sit"])
        assertEquals("Ridge", status["saved"])
        assertEquals("kml", status["format"])
        val file = File(status.getValue("file"))
        // The file name carries the sit name in lower case.
        assertTrue(file.name, file.name.startsWith("veltaza-sit-ridge-") && file.name.endsWith(".kml"))
        assertTrue(file.readText().contains("<name>Tile</name>"))
    }

    @Test
    fun exportSitWritesTheNewestSavedSitInEveryFormatAndRadioChoice() {
        assertEquals(Automation.NONE_SAVED, send(Automation.EXPORT_SIT)["error"])
        recordSit("Ridge")
        send(Automation.STOP_SIT)
        val ends = mapOf(
            "csv" to ".csv", "jsonl" to ".jsonl", "gpx" to ".gpx", "kml" to ".kml", "wigle" to ".wigle.csv",
            "geojson" to ".geojson", "atak" to ".zip", "collection" to ".collection.jsonl",
        )
        // Eight formats times three radio choices gives 24 exports of the one saved sit.
        for ((format, end) in ends) for (radios in listOf("ble", "both", "wifi")) {
            val status = send(Automation.EXPORT_SIT, Automation.EXTRA_FORMAT to format, Automation.EXTRA_RADIOS to radios)
            assertEquals(format, status["format"])
            val wifiOnly = radios == "wifi"
            when {
                // The sit heard one BLE radio: a Wi-Fi-only file is refused, except the ATAK
                // package (the phone's own path) and the collection record.
                wifiOnly && format in setOf("csv", "jsonl") ->
                    assertEquals("No Wi-Fi radios in this file.", status["error"])
                // The remaining Wi-Fi-only formats (gpx, kml, wigle, geojson) need GPS-tagged
                // Wi-Fi radios and get the longer refusal.
                wifiOnly && format !in setOf("atak", "collection") ->
                    assertEquals("No GPS-tagged Wi-Fi radios. Settings → Tag detections with GPS, logging on, then sit.", status["error"])
                else -> {
                    assertEquals("$format $radios ${status["error"]}", "true", status["ok"])
                    val file = File(status.getValue("file"))
                    assertTrue(file.name, file.name.startsWith("veltaza-sit-ridge-") && file.name.endsWith(end))
                    // ISO-8859-1 maps every byte to a char, so the ATAK zip can be read as text
                    // without decoding errors.
                    val text = file.readText(Charsets.ISO_8859_1)
                    // The collection record is not searched for the name, and the ATAK package
                    // passes without it.
                    if (format != "collection" && !wifiOnly) assertTrue(format, text.contains("Tile") || format == "atak")
                    if (format == "atak") {
                        // generateSequence stops at the first null entry, listing every name in
                        // the zip.
                        val names = ZipInputStream(file.inputStream()).use { z -> generateSequence { z.nextEntry?.name }.toList() }
                        // The phone's own position entry must be there unless only Wi-Fi was asked
                        // for.
                        assertTrue("$radios $names", "MANIFEST/manifest.xml" in names && (wifiOnly || names.any { it.endsWith("-HERE.cot") }))
                    }
                }
            }
        }
        assertEquals(Automation.UNKNOWN_FORMAT, send(Automation.EXPORT_SIT, Automation.EXTRA_FORMAT to "pdf")["error"])
    }

    @Test
    fun exportLogWritesTheLogAndRefusesSitOnlyFormats() {
        recordSit("Ridge")
        // The log accepts five formats, unlike the sit's eight.
        for ((format, end) in listOf("csv" to ".csv", "jsonl" to ".jsonl", "gpx" to ".gpx", "kml" to ".kml", "wigle" to ".wigle.csv")) {
            val status = send(Automation.EXPORT_LOG, Automation.EXTRA_FORMAT to format)
            assertEquals("$format ${status["error"]}", "true", status["ok"])
            val file = File(status.getValue("file"))
            assertTrue(file.name, file.name.startsWith("veltaza-log-") && file.name.endsWith(end))
            // Each log file names the BLE radio recordSit heard.
            assertTrue(format, file.readText().contains("D2:11:22:33:44:55"))
        }
        // The formats that exist only for sits are refused with SIT_FORMAT, still echoing the
        // format asked for.
        for (format in listOf("geojson", "atak", "collection")) {
            val status = send(Automation.EXPORT_LOG, Automation.EXTRA_FORMAT to format)
            assertEquals("false", status["ok"])
            assertEquals(format, status["format"])
            assertEquals(Automation.SIT_FORMAT, status["error"])
        }
    }

    @Test
    fun everyActionIsRefusedWhileOtherAppsAreNotAllowed() {
        app.config.update { it.copy(settings = it.settings.copy(automationAllowed = false)) }
        for (action in listOf(
            Automation.START_SCAN, Automation.STOP_SCAN, Automation.SCAN_STATUS, Automation.CLOSE,
            Automation.START_SIT, Automation.STOP_SIT, Automation.EXPORT_SIT, Automation.EXPORT_LOG,
        )) {
            // A name goes with every action, so START_SIT would have what it needs and the refusal
            // can only come from the setting.
            val status = send(action, Automation.EXTRA_NAME to "Ridge")
            assertEquals("false", status["ok"])
            assertEquals(action, status["action"])
            assertEquals(Automation.NOT_ALLOWED, status["error"])
        }
        assertNull(shadowOf(app).nextStartedService)
        // No sit was opened despite START_SIT.
        assertNull(app.sits.ui.value.open)
    }

    /** Opens a sit by broadcast, has it hear one BLE radio at a fix, and leaves it open. */
    private fun recordSit(name: String) {
        send(Automation.START_SIT, Automation.EXTRA_NAME to name)
        // Two fixes a millisecond apart at nearby points come before the sighting, so a location
        // is known when the radio is heard.
        app.onFix(Location("gps").apply { latitude = 37.7749; longitude = -122.4194; time = System.currentTimeMillis() })
        app.onFix(Location("gps").apply { latitude = 37.7751; longitude = -122.4190; time = System.currentTimeMillis() + 1 })
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        // One BLE scan result at -60 dBm, advertising the name Tile.
        app.hearBle(ScanResult(adapter.getRemoteDevice("D2:11:22:33:44:55"), ScanRecord.parseFromBytes(advertisement("Tile")), -60, 0L))
        idle()
    }

    /**
     * Sends [action] as another app would, runs the service the receiver starts until it stops
     * itself, and reads automation/status.txt back as key → value.
     */
    private fun send(action: String, vararg extras: Pair<String, String>): Map<String, String> {
        // setPackage limits the broadcast to this app's package.
        val intent = Intent(action).setPackage(app.packageName)
        extras.forEach { intent.putExtra(it.first, it.second) }
        app.sendBroadcast(intent)
        idle()
        val started = shadowOf(app).nextStartedService
        // The receiver must have started AutomationService; any other start fails the test here.
        assertEquals(AutomationService::class.java.name, started.component?.className)
        val service: ServiceController<AutomationService> =
            Robolectric.buildService(AutomationService::class.java, started).create().startCommand(0, 1)
        // A 20-second deadline ends the wait if the service never stops itself, instead of hanging
        // the run.
        val deadline = System.currentTimeMillis() + 20_000
        while (!shadowOf(service.get()).isStoppedBySelf && System.currentTimeMillis() < deadline) {
            idle()
            // The short sleep lets work off the main looper advance between idles.
            Thread.sleep(5)
        }
        service.destroy()
        val status = File(app.getExternalFilesDir(null), "automation/status.txt").readLines()
        // Each line splits at its first '=', so a value may itself contain '='.
        return status.associate { it.substringBefore('=') to it.substringAfter('=') }
    }

    /**
     * Runs every task queued on the main looper, including broadcast delivery.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
