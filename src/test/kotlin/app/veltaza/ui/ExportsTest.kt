/*
 * Checks the debrief, sit, sit-comparison and log exports, both from the view model and from the
 * Reports pages. recordSit sets up a sit by feeding GPS fixes and BLE sightings straight into the
 * app. Each export is then waited out with finished(), and its output is read from the shared
 * chooser intent, a picked file or the clipboard. shared() reads the file behind the shared
 * content URI through the provider's root mapping. Every check looks for the recorded MAC or sit
 * name in that output.
 */
package app.veltaza.ui

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.ClipboardManager
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Looper
import androidx.activity.viewModelOf
import androidx.lifecycle.viewModelScope
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.domain.LanguageText
import app.veltaza.domain.LogExportKind
import app.veltaza.domain.LogExportRadios
import app.veltaza.domain.SitExport
import app.veltaza.hearBle
import app.veltaza.radio.RadioPermissions
import app.veltaza.radio.ScanService
import java.io.File
import java.time.Duration
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExportsTest {
    /**
     * Each test instance builds its own resumed activity, view model and settled screen.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val app = activity.application as VeltazaApp
    private val vm = viewModelOf(activity, VeltazaViewModel::class)
    private val screen = Screen(activity).settle()

    /**
     * Runs the main looper's pending tasks without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Records a sit named [name] that hears [macs] along a walk of about 450 m, then ends it. */
    private fun recordSit(name: String, vararg macs: String) {
        vm.startSit(name)
        screen.settle(20)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        // Four fixes step north by 0.0013° each, ending at 37.7788, about 0.0039° from the start.
        // Every address is heard once per fix, so four times in all.
        for (i in 0..3) {
            app.onFix(Location("gps").apply { latitude = 37.7749 + i * 0.0013; longitude = -122.4194; time = System.currentTimeMillis() })
            for (mac in macs) app.hearBle(ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(advertisement("Tag")), -60, 0L))
            screen.settle(5)
        }
        // The sit is ended from a coroutine on the view model's scope; the settle that follows
        // lets it run.
        vm.viewModelScope.launch { app.sits.end() }
        screen.settle(20)
    }

    /** Waits for the running export to finish and returns what it left. */
    private fun finished(): ExportUi {
        // Polls for up to about 1000 × 10 ms. It never fails on timeout; callers then check the
        // state it returns.
        repeat(1000) { if (vm.export.value.active) Thread.sleep(10).also { idle() } }
        screen.settle(5)
        return vm.export.value
    }

    /** The file the last export shared, its type and its bytes. */
    private fun shared(): Pair<String, ByteArray> {
        finished()
        // The permission request of the start is not the share.
        var chooser: Intent? = null
        // Looks through started activities for up to 300 polls and keeps the first chooser. Other
        // intents are skipped, and the test sleeps and idles only when none is queued.
        for (i in 0 until 300) {
            val next = shadowOf(app).nextStartedActivity
            if (next?.action == Intent.ACTION_CHOOSER) chooser = next
            if (chooser != null) break
            if (next == null) Thread.sleep(10).also { idle() }
        }
        // The failure message carries the export state, so an export error shows in the test
        // output.
        checkNotNull(chooser) { vm.export.value.toString() }
        val send = checkNotNull(chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)) { chooser.toString() + chooser.extras?.keySet() }
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("app.veltaza.files", uri.authority)
        // The provider's roots: "cache" is the app's cache folder, "files" its files folder.
        val root = mapOf("cache" to app.cacheDir, "files" to app.filesDir).getValue(uri.pathSegments.first())
        return send.type!! to File(root, uri.pathSegments.drop(1).joinToString("/")).readBytes()
    }

    private fun clipboard(): String {
        finished()
        return app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
    }

    @Test
    fun theDebriefIsSharedAsTextAndPdfAndItsPromptAndSitRepAreCopied() {
        // Showing all radios and tagging location keep the recorded radio in the debrief.
        vm.updateSettings { it.copy(debriefShowAllRadios = true, tagLocation = true) }
        recordSit("Ridge", "D2:11:22:33:44:55")
        vm.startFieldDebrief()
        val (textType, text) = shared()
        assertEquals("text/plain", textType)
        assertTrue(String(text).contains("D2:11:22:33:44:55"))
        assertTrue(String(text).contains("Ridge"))
        vm.startFieldDebriefPdf()
        val (pdfType, pdf) = shared()
        assertEquals("application/pdf", pdfType)
        // The PDF is read as text, so it must start with the "%PDF" header and hold the MAC and
        // caption as plain strings.
        assertTrue(String(pdf).startsWith("%PDF"))
        assertTrue(String(pdf).contains("D2:11:22:33:44:55"))
        // The path map's page: its caption and the radio's dot label.
        assertTrue(String(pdf).contains("Sit — Ridge"))
        vm.startAiExport()
        assertTrue(clipboard().contains("D2:11:22:33:44:55"))
        // The sit report is built as an export, awaited, and only then copied.
        vm.buildSitReport()
        finished()
        vm.copySitReport()
        assertTrue(clipboard().contains("Ridge"))
    }

    @Test
    fun theSitIsSharedInEveryKindForEveryRadioChoiceAndSavedToADocument() {
        vm.updateSettings { it.copy(tagLocation = true) }
        recordSit("Market", "D2:11:22:33:44:55")
        // Tries every kind with every radio choice and checks each export's MIME type against
        // SitExport.mime.
        for (kind in LogExportKind.entries) for (radios in LogExportRadios.entries) {
            vm.setSitExportKind(kind)
            vm.setSitExportRadios(radios)
            vm.startSitExport()
            val (type, bytes) = shared()
            assertEquals(SitExport.mime(kind), type)
            // The sit heard only BLE, so the MAC should appear unless the choice is Wi-Fi only or
            // the kind is COLLECTION. For example, CSV with WIFI expects it absent.
            val heard = radios != LogExportRadios.WIFI && kind != LogExportKind.COLLECTION
            when {
                // ATAK output is only checked for the "PK" bytes that begin a zip archive. The
                // other kinds' messages name the kind and radio choice that failed.
                kind == LogExportKind.ATAK -> assertEquals("PK", String(bytes, 0, 2))
                else -> assertEquals("$kind $radios", heard, String(bytes).contains("D2:11:22:33:44:55"))
            }
        }
        vm.setSitExportKind(LogExportKind.KML)
        vm.setSitExportRadios(LogExportRadios.BOTH)
        val doc = File(app.cacheDir, "picked.kml")
        // Writes to a file URI standing in for a picked document; finished() must report no error.
        vm.saveSitExport(Uri.fromFile(doc))
        assertEquals(null, finished().error)
        assertTrue(doc.readText().contains("D2:11:22:33:44:55"))
    }

    @Test
    fun twoSitsAreComparedAsTextPdfAndPrompt() {
        recordSit("First", "D2:11:22:33:44:55", "D2:AA:AA:AA:AA:01")
        // The first sit's id is read before the second sit is recorded.
        val first = vm.ui.value.sit.selectedId!!
        recordSit("Second", "D2:11:22:33:44:55", "D2:BB:BB:BB:BB:02")
        vm.selectCompareSit(first)
        screen.settle(10)
        vm.startSitCompare()
        val text = String(shared().second)
        assertTrue(text.contains("D2:AA:AA:AA:AA:01") && text.contains("D2:BB:BB:BB:BB:02"))
        // The shared radio is listed once, in the both section.
        assertEquals(1, Regex("D2:11:22:33:44:55").findAll(text).count())
        vm.startSitComparePdf()
        val (type, pdf) = shared()
        assertEquals("application/pdf", type)
        assertTrue(String(pdf).contains("D2:BB:BB:BB:BB:02"))
        vm.startSitCompareAiExport()
        val prompt = clipboard()
        assertTrue(prompt.contains("D2:11:22:33:44:55"))
        // The comparison prompt must hold the radio both sits heard and leave out a radio only the
        // first sit heard.
        assertFalse(prompt.contains("D2:AA:AA:AA:AA:01"))
    }

    @Test
    fun theLogIsExportedSavedRenderedAsAMapAndCleared() {
        // Logging is on while the sit records, so the log has lines to export.
        vm.updateSettings { it.copy(tagLocation = true, loggingEnabled = true) }
        recordSit("Log", "D2:11:22:33:44:55")
        vm.setLogExportKind(LogExportKind.LOG_CSV)
        vm.startExport()
        val (type, csv) = shared()
        assertEquals("text/csv", type)
        assertTrue(String(csv).contains("D2:11:22:33:44:55"))
        val doc = File(app.cacheDir, "picked.jsonl")
        vm.setLogExportKind(LogExportKind.LOG_JSONL)
        vm.saveLogExport(Uri.fromFile(doc))
        assertEquals(null, finished().error)
        assertTrue(doc.readText().contains("D2:11:22:33:44:55"))
        vm.setLogExportKind(LogExportKind.GPX)
        vm.startExport()
        val (gpxType, gpx) = shared()
        assertEquals("application/gpx+xml", gpxType)
        assertTrue(String(gpx).contains("<wpt"))
        vm.clearLogs()
        finished()
        // Clearing runs in the background, so the line count is polled for up to about 100 × 10 ms
        // before it must read zero.
        repeat(100) { if (app.logs.lines > 0) Thread.sleep(10).also { idle() } }
        assertEquals(0L, app.logs.lines)
        assertEquals(0L, vm.logBytes())
        assertNull(vm.export.value.error)
    }

    @Test
    fun theExportPagesStartTheirExports() {
        recordSit("Pages", "D2:11:22:33:44:55")
        val pages = screen.tap("Reports").settle(10)
        pages.scrollTo("Debrief").click("Debrief").settle(10)
        pages.png(File("target/export-pages.png"))
        // Starting from the Reports page, each button must start the same export as its view model
        // call.
        pages.click("Debrief (text)")
        assertEquals("text/plain", shared().first)
        pages.settle(5).click("AI Export")
        assertTrue(clipboard().contains("D2:11:22:33:44:55"))
        // The sit export page shares the chosen sit in the chosen kind.
        activity.onBackPressed()
        pages.settle(10).scrollTo("Sit export").click("Sit export").settle(10).click("Share")
        val (type, bytes) = shared()
        assertEquals("text/csv", type)
        assertTrue(String(bytes).contains("D2:11:22:33:44:55"))
        // Back from the signature picker closes it: the page opens on the export again.
        pages.click(LanguageText.text("export.signatures.all"))
        activity.onBackPressed()
        assertTrue("Share" in pages.settle(10).scrollTo("Sit export").click("Sit export").settle(10).texts())
        activity.onBackPressed()
        pages.settle(10).scrollTo("Log Export").click("Log Export").settle(10)
        // Clears the log through the confirm prompt; the page must then report zero lines.
        pages.click("Reset / clear log").settle(5).click("Clear log").settle(5)
        repeat(100) { if (app.logs.lines > 0) Thread.sleep(10).also { idle() } }
        assertEquals(0L, app.logs.lines)
        assertTrue(pages.settle(5).texts().toString(), pages.texts().any { it.startsWith("0 lines this session") })
    }

    @Test
    fun aBluetoothOutageDuringTheSitIsInItsCollectionFile() {
        shadowOf(app).grantPermissions(*RadioPermissions.request())
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        // The service is started without an intent, and its ticks now run on the main looper.
        val scan = Robolectric.buildService(ScanService::class.java).create().startCommand(0, 1)
        vm.startSit("Outage")
        screen.settle(10)
        // Bluetooth goes off; the scan's next tick notes it.
        shadowOf(adapter).setEnabled(false)
        // Six seconds on the looper let the scan's tick see the adapter off while the sit runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val page = screen.tap("Reports").settle(10).scrollTo("Sit export").click("Sit export").settle(10)
        page.click(LanguageText.text("export.collection")).click("Share")
        val text = String(shared().second)
        // The collection export is JSON text holding a "ble" radio entry with the "radio_off"
        // reason.
        assertTrue(text, text.contains("\"radio\":\"ble\"") && text.contains("\"reason\":\"radio_off\""))
        // Destroys the service so it stops after this test.
        scan.destroy()
    }
}
