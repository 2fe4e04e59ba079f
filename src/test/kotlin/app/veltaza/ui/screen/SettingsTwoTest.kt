/*
 * Covers settings topics one at a time: signatures, settings backup, language packs, separated
 * trackers, spoken names, named radios, scan status, trusted networks and the TAK feed. Each test
 * builds a SettingsDriver, mostly through topic(), and drives it with tap, toggle and reveal.
 * clickLast reaches buttons in dialogs and menus, pick answers the document picker with a cache
 * file, and shared resolves the share sheet's content URI back to a file. Files go in and out
 * through those helpers, and results are read from the app's config and stores. The TAK tests
 * listen on a loopback UDP socket, and the last test checks TakPublish directly.
 */
package app.veltaza.ui.screen

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.net.wifi.ScanResult
import android.os.Looper
import android.os.PowerManager
import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.activity.viewModelOf
import app.veltaza.DevServerRule
import app.veltaza.VeltazaApp
import app.veltaza.hearWifi
import app.veltaza.pollTrackers
import app.veltaza.domain.Fleet
import app.veltaza.domain.MatchRule
import app.veltaza.domain.RuleKind
import app.veltaza.domain.TakHeardHere
import app.veltaza.domain.TakPublish
import app.veltaza.domain.TwinHear
import app.veltaza.domain.ViewMode
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import app.veltaza.domain.SignatureExchange
import app.veltaza.domain.WatchTarget
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.advertisement
import app.veltaza.ui.click
import app.veltaza.ui.scrollTo
import app.veltaza.ui.type
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.annotation.ConscryptMode

/** Settings topics 38-47: catalog, backup, language, tracker, spoken names, bookmarks, scan status. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SettingsTwoTest {
    /**
     * One DevServerRule for the whole class, used by the catalog update from the server.
     */
    companion object {
        @get:ClassRule @JvmStatic val server = DevServerRule()
    }

    /**
     * The driver's activity belongs to the app under test, so this cast gives the same VeltazaApp
     * for config and stores.
     */
    private val SettingsDriver.app get() = activity.application as VeltazaApp

    /** Clicks the control showing [text] over the screen (a dialog's or a menu's), else the last on the screen. */
    private fun SettingsDriver.clickLast(text: String) {
        // Flattens each semantics owner's tree, so dialogs and popups, which have owners of their
        // own, are searched too.
        fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
        fun says(n: SemanticsNode, t: String) = n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == t }
        val owners = screen.scene.semanticsOwners.map { walk(it.unmergedRootSemanticsNode) }
        fun inDialog(n: SemanticsNode): Boolean = generateSequence(n) { it.parent }.any { SemanticsProperties.IsDialog in it.config || SemanticsProperties.IsPopup in it.config }
        // The overlay candidates are every owner whose tree has no "VELTAZA" text, plus any node
        // under an IsDialog or IsPopup ancestor.
        val over = owners.filter { nodes -> nodes.none { says(it, "VELTAZA") } }.flatten() + owners.flatten().filter(::inDialog)
        // Prefers the last match among the overlays and falls back to the last match anywhere. If
        // no node says the text, `last` throws.
        var n: SemanticsNode? = over.lastOrNull { says(it, text) } ?: owners.flatten().last { says(it, text) }
        // Text nodes are often not clickable themselves, so the loop climbs to the nearest
        // ancestor with OnClick and invokes that action directly, without a pointer press.
        while (n != null && SemanticsActions.OnClick !in n.config) n = n.parent
        n!!.config[SemanticsActions.OnClick].action?.invoke()
        screen.settle()
    }

    /** Opens Settings, then scrolls to the topic titled [title] and opens it. */
    private fun topic(title: String) = SettingsDriver().apply { screen.tap("Settings"); tap(title); screen.settle(30) }

    /** The file the app last offered to another app through the share sheet. */
    private fun SettingsDriver.shared(): File {
        // The share may start after background work, so the test waits for an activity before
        // taking it.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Only the app's own provider is accepted, which is why the path can be mapped to a local
        // file below.
        assertEquals("app.veltaza.files", uri.authority)
        val path = uri.path!!
        // Maps the provider path back to a file. For example, "/files/x.csv" becomes
        // filesDir/x.csv, and any other path drops "/cache/" and is read under cacheDir.
        return if (path.startsWith("/files/")) File(app.filesDir, path.removePrefix("/files/")) else File(app.cacheDir, path.removePrefix("/cache/"))
    }

    /** Answers the document picker the last tap opened with [file]. */
    private fun SettingsDriver.pick(action: String, file: File) {
        // Starts that do not match are kept here only for the failure message.
        val seen = ArrayList<String?>()
        var pick = shadowOf(activity).nextStartedActivityForResult
        // Drains started-for-result requests until one has the wanted action, so an unrelated
        // request on the way does not get the file.
        while (pick != null && pick.intent.action != action) { seen += pick.intent.action; pick = shadowOf(activity).nextStartedActivityForResult }
        checkNotNull(pick) { "no $action among $seen; on screen: ${texts()}" }
        // Answers that exact request with RESULT_OK and the file's URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Runs the main looper, so the app's result handler has run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun signatureCatalogSharedSavedImportedRestoredAndUpdated() {
        val s = topic("Signatures")
        s.tap("Export signatures")
        // Exporting must include every configured fleet, checked by parsing the shared file back
        // with the app's own parser.
        assertEquals(s.app.config.fleets.size, SignatureExchange.parsePack(s.shared().readText()).pack.fleets.size)

        val saved = File(s.app.cacheDir, "saved.json")
        // Saving asks for CREATE_DOCUMENT. The write happens afterwards, so the test waits for the
        // file to have content.
        s.tap("Save signatures to SD card / storage…").pick(Intent.ACTION_CREATE_DOCUMENT, saved)
        s.waitFor { saved.length() > 0 }
        assertEquals("veltaza-signatures", JSONObject(saved.readText()).getString("format"))

        // A pack holding one custom fleet, encoded with the app's own encoder and a version of 1.
        val mine = File(s.app.cacheDir, "mine.json").apply { writeText(SignatureExchange.encode(listOf(Fleet(id = "my-tag", name = "My tag")), 1)) }
        s.tap("Import signatures…").pick(Intent.ACTION_OPEN_DOCUMENT, mine)
        s.waitFor { s.app.config.fleets.any { it.id == "my-tag" } }
        // Dismisses the dialog that reports the import.
        s.clickLast("OK")

        // Restore asks first, and confirming it drops the imported fleet.
        s.tap("Restore default signatures & presets").clickLast("Restore")
        assertFalse(s.app.config.fleets.any { it.id == "my-tag" })

        s.tap("Update stock catalog from GitHub")
        // The server's catalog adds a built-in fleet. The summary text below must then match
        // exactly.
        s.waitFor { s.app.config.fleets.any { it.id == "sample-beacon" && it.builtIn } }
        s.waitFor { "Catalog updated: +1, ~0" in s.texts() }
    }

    @Test
    fun aFileThatIsNotACatalogChangesNothing() {
        val s = topic("Signatures")
        val before = s.app.config.fleets
        // A JSON file of another format. Importing it must fail with a message and leave the
        // fleets equal to the earlier list.
        val other = File(s.app.cacheDir, "other.json").apply { writeText("{\"format\":\"veltaza-settings\"}") }
        s.tap("Import signatures…").pick(Intent.ACTION_OPEN_DOCUMENT, other)
        s.waitFor { "Could not import signatures" in s.texts() }
        assertEquals(before, s.app.config.fleets)
    }

    @Test
    fun settingsSharedSavedAndImportedIntoAFreshApp() {
        val s = topic("Settings backup")
        // Sets values straight in config, so the export carries known non-default values.
        s.app.config.update { it.copy(settings = it.settings.copy(trackerFollow = true, takEnabled = true, takPort = 4242)) }
        s.tap("Export settings")
        val pack = s.shared().readText()
        // The export keeps settings under a "settings" object.
        assertTrue(JSONObject(pack).getJSONObject("settings").getBoolean("trackerFollow"))
        val saved = File(s.app.cacheDir, "settings.json")
        s.tap("Save settings to SD card / storage…").pick(Intent.ACTION_CREATE_DOCUMENT, saved)
        s.waitFor { saved.length() > 0 }

        // A fresh app: defaults, then the saved file imported; it asks before the TAK feed goes on.
        s.app.config.update { it.copy(settings = it.settings.copy(trackerFollow = false, takEnabled = false, takPort = 10011)) }
        s.tap("Import settings…").pick(Intent.ACTION_OPEN_DOCUMENT, saved)
        // The import applies trackerFollow at once but holds the TAK change until the user
        // confirms.
        s.waitFor { "This file sets the TAK feed to On, sending to 239.2.3.1:4242. Use these TAK settings?" in s.texts() }
        assertTrue(s.app.config.settings.trackerFollow)
        assertFalse(s.app.config.settings.takEnabled)
        // Confirming turns the feed on with the port taken from the file.
        s.clickLast("Use these")
        assertTrue(s.app.config.settings.takEnabled)
        assertEquals(4242, s.app.config.settings.takPort)
    }

    @Test
    fun bundledLanguageChosenThenPackImportedWithPreviewAndRemoved() {
        val s = topic("Language")
        // Taps the row, then the German choice in its menu or dialog through clickLast.
        s.tap("Language").tap("German").clickLast("German")
        // Waits for the German title for Settings, which shows that the interface switched.
        s.waitFor { "Einstellungen" in s.texts() }
        s.clickLast("OK")

        // One line uses a known key and one uses an unknown key. The preview is expected, and the
        // known line replaces the tab title.
        val pack = File(s.app.cacheDir, "pack.json").apply {
            writeText("""{"format":"veltaza-language","formatVersion":1,"language":"Testish","languageTag":"tt","strings":{"tab.settings":"Tweaks","no.such.key":"x"}}""")
        }
        // clickLast returns Unit, not the driver, so `also` keeps s for chaining pick.
        s.also { it.clickLast("Import language pack") }.pick(Intent.ACTION_OPEN_DOCUMENT, pack)
        // The preview offers Use and names the pack's language.
        s.waitFor { "Use" in s.texts() }
        assertTrue(s.texts().any { it.contains("Testish") })
        s.clickLast("Use")
        s.waitFor { "Tweaks" in s.texts() }

        // The first Remove is the topic's button and the second confirms it.
        s.clickLast("Remove")
        s.clickLast("Remove")
        s.waitFor { "Settings" in s.texts() }
        // After removal the choice goes back to "follow".
        assertEquals("follow", s.app.language.current().choice)
    }

    @Test
    fun aPackWithNoUsableLineIsRefused() {
        val s = topic("Language")
        // Every line has an unknown key, so the pack is refused and nothing is marked imported.
        val pack = File(s.app.cacheDir, "pack.json").apply {
            writeText("""{"format":"veltaza-language","formatVersion":1,"language":"Testish","strings":{"no.such.key":"x"}}""")
        }
        s.also { it.clickLast("Import language pack") }.pick(Intent.ACTION_OPEN_DOCUMENT, pack)
        s.waitFor { "That file has no lines this version can use." in s.texts() }
        assertFalse(s.app.language.current().imported)
    }

    @Test
    fun aSeparatedTagHeardWithTheTraceOnIsRecordedAndShared() {
        val s = topic("Tracker monitoring")
        // reveal returns the driver, so texts() is read after the row has scrolled into view.
        assertTrue("Says separated tag with you, or heard at 2 places." in s.reveal("Says separated tag with you, or heard at 2 places.").texts())
        assertTrue(s.texts().any { it.startsWith("A tag that says it is away from its owner, heard for 30 minutes with no gap over 20 minutes, at 3 places") })
        // The hears below are recorded only with this switch on.
        s.toggle("Record separated hears")
        // A Find My tag away from its owner (status byte 0x10), heard, then the tracker poll.
        s.app.devices.hearBle("D2:11:22:33:44:77", -58, advertisement("AirTag", "4C0012031000AA"), now = System.currentTimeMillis())
        // Polls at one millisecond after the hear.
        s.app.pollTrackers(System.currentTimeMillis() + 1)
        val rows = s.tap("Share").shared().readLines()
        // The shared CSV starts with this header.
        assertEquals("t,mac4,rssi,mps,deg,lat,lon", rows.first())
        // There must be exactly one data row. It holds mac4 "4477", the last four hex digits of
        // D2:11:22:33:44:77, and the fed rssi of -58.
        assertTrue(rows.toString(), rows.drop(1).single().contains(",4477,-58,"))
    }

    @Test
    fun spokenNameAddedEditedAndRemoved() {
        val s = topic("Signature watchlist alerts")
        // Shares the activity's view model with the screens, so saveSpokenName acts as the detail
        // card's save would.
        val vm = viewModelOf(s.activity, VeltazaViewModel::class)
        // Added from a radio's detail card, as SpokenNameCard saves it.
        vm.saveSpokenName(s.app.config.fleets.first().id, "HomeNet", "Kitchen")
        // Opens the list of announcements. The saved name appears there once the screen has taken
        // in the config change.
        s.tap("Custom alert announcement")
        s.waitFor { "Kitchen" in s.texts() }
        s.clickLast("Kitchen")
        // Typing goes through the screen helper, because the field sits in a dialog.
        s.screen.type("Name to say", "Hall")
        s.clickLast("Save")
        // Editing must replace the label in place, leaving exactly one entry.
        s.waitFor { s.app.config.settings.spokenNames.singleOrNull()?.label == "Hall" }
        // Delete on the entry, then Delete again in the confirmation.
        s.screen.click("Delete")
        s.clickLast("Delete")
        s.waitFor { s.app.config.settings.spokenNames.isEmpty() }
    }

    @Test
    fun aNameGivenOnARadiosDetailPageIsWhatItsAlertSpeaks() {
        val s = SettingsDriver()
        val vm = viewModelOf(s.activity, VeltazaViewModel::class)
        // List mode puts the heard radio in a list whose row can be tapped by its BSSID.
        vm.finishLiveTour()
        vm.setViewMode(ViewMode.LIST)
        // The fleet's name rule matches the SSID "CafeNet", so this radio is a watched match.
        s.app.config.addFleet(Fleet(id = "cafes", name = "Cafes", rules = listOf(MatchRule(RuleKind.NAME_CONTAINS, text = "Cafe"))))
        @Suppress("DEPRECATION")
        val cafe = ScanResult().apply { BSSID = "00:1A:2B:3C:4D:5E"; SSID = "CafeNet"; level = -50; frequency = 2437; capabilities = "[ESS]" }
        s.app.hearWifi(listOf(cafe))
        // Opened from the live list, watched, and named on its detail page.
        s.screen.settle().tap("00:1A:2B:3C:4D:5E")
        // Watches the radio, then scrolls to the name field on the same detail page, types the
        // name and saves it.
        s.screen.click("Watch").scrollTo("Name to say").type("Name to say", "Kitchen").click("Save")
        s.waitFor { s.app.config.settings.spokenNames.singleOrNull()?.label == "Kitchen" }
        // It goes quiet and comes back: the alert says its name.
        s.app.devices.sweep(System.currentTimeMillis() + 1, 0)
        s.app.hearWifi(listOf(cafe))
        val voice = checkNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance())
        shadowOf(voice).onInitListener.onInit(TextToSpeech.SUCCESS)
        // The alert must say the saved name, not the SSID.
        assertEquals("Kitchen", shadowOf(voice).lastSpokenText)
    }

    @Test
    fun bookmarkOpenedRenamedAndCleared() {
        val s = SettingsDriver()
        // hearBle returns the device, whose key links the watch target below to this radio.
        val key = s.app.devices.hearBle("D2:11:22:33:44:55", -61, advertisement("Tag"), now = System.currentTimeMillis()).key
        s.app.config.addWatchTarget(WatchTarget(id = "b1", deviceKey = key, label = "Bag tag"))
        s.screen.tap("Settings")
        s.tap("Named radios")
        s.waitFor { "Bag tag" in s.texts() }
        // Rename opens a dialog whose field is typed through the screen helper.
        s.tap("Rename")
        s.screen.type("Name", "Backpack")
        s.clickLast("Save")
        // The rename is written to the watchlist entry with the same id.
        assertEquals("Backpack", s.app.config.watchlist.single { it.id == "b1" }.label)
        // Tapping the named row must select that device in the view model.
        s.tap("Backpack")
        val vm = viewModelOf(s.activity, VeltazaViewModel::class)
        s.waitFor { vm.ui.value.selected?.key == key }
        // The detail page shows Identity, and the list's Clear all must be gone.
        s.waitFor { "Identity" in s.texts() && "Clear all" !in s.texts() }
        s.screen.click("Back")
        s.waitFor { "Clear all" in s.texts() }
        // The first Clear all is the list's button and the second confirms it.
        s.clickLast("Clear all")
        s.clickLast("Clear all")
        // Only entries tied to a device must be cleared.
        s.waitFor { s.app.config.watchlist.none { it.deviceKey != null } }
    }

    @Test
    fun scanStatusShowsTheFedRadiosAndFollowsTheBatteryExemptionAndAFix() {
        val s = SettingsDriver()
        s.app.devices.hearBle("D2:11:22:33:44:55", -61, advertisement("Tag"), now = System.currentTimeMillis())
        s.screen.tap("Settings")
        s.tap("Scan status")
        s.waitFor { s.texts().any { it.startsWith("1 radios") } }
        // Reads the text right after a label, because each status row shows its label and then its
        // value. For example, ["GPS fix", "none"] gives "none".
        fun fact(label: String) = s.texts().let { it[it.indexOf(label) + 1] }
        assertEquals("off" to "none", fact("Unrestricted battery") to fact("GPS fix"))
        // Grants the battery exemption through the shadow, and the status must follow it.
        shadowOf(s.app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(s.app.packageName, true)
        s.app.onFix(Location("gps").apply { latitude = 37.7749; longitude = -122.4194; time = System.currentTimeMillis() })
        // Lets two seconds pass, so the fix age shows as "…s ago".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        s.waitFor { fact("Unrestricted battery") == "on" && fact("GPS fix").endsWith("s ago") }
    }

    @Test
    @Config(qualifiers = "ko")
    fun aPhoneInALanguageWithNoPackFirstShowsTheDoor() {
        val s = SettingsDriver()
        assertTrue("Veltaza is in English" in s.texts())
        val pack = File(s.app.cacheDir, "pack.json").apply {
            writeText("""{"format":"veltaza-language","formatVersion":1,"language":"Testish","strings":{"tab.settings":"Tweaks"}}""")
        }
        s.tap("Import language pack").pick(Intent.ACTION_OPEN_DOCUMENT, pack)
        s.waitFor { "Import Testish?" in s.texts() }
        // Cancelling the import keeps the notice up, so the test continues with "Continue in
        // English".
        s.clickLast("Cancel")
        s.tap("Continue in English")
        s.waitFor { "Settings" in s.texts() && "Veltaza is in English" !in s.texts() }
        // Dismissing the notice is stored in the language state.
        assertTrue(s.app.language.current().doorDismissed)
    }

    @Test
    fun trustedNetworksExportedAndImportedBack() {
        val s = topic("Trusted networks monitoring")
        val hear = TwinHear("HomeNet", "AA:BB:CC:DD:EE:01", -50, true, "WPA2", 6, 2437, null, null, null, null, false)
        // Trusts one network with one heard access point, so the export has content.
        s.app.trusted.trust("HomeNet", listOf(hear), System.currentTimeMillis())
        val file = File(s.app.cacheDir, "trusted.json")
        s.tap("Export trusted networks").pick(Intent.ACTION_CREATE_DOCUMENT, file)
        s.waitFor { file.length() > 0 }
        // Forgetting it first means only the import can bring it back.
        s.app.trusted.forget("HomeNet")
        assertTrue(s.app.trusted.snapshot().nets.isEmpty())
        s.tap("Import trusted networks").pick(Intent.ACTION_OPEN_DOCUMENT, file)
        s.waitFor { s.app.trusted.snapshot().nets.any { it.ssid == "HomeNet" } }

        // Overwrites the file with another format. This import must be refused, and the one
        // network stays.
        file.writeText("{\"format\":\"veltaza-settings\"}")
        s.tap("Import trusted networks").pick(Intent.ACTION_OPEN_DOCUMENT, file)
        s.waitFor { "That file was not a trusted-network list. This phone was not changed." in s.texts() }
        assertEquals(1, s.app.trusted.snapshot().nets.size)
    }

    @Test
    fun aJsonFileWithoutTheTrustedFormatIsNotImported() {
        val s = topic("Trusted networks monitoring")
        // Valid JSON without the trusted-list format must also be refused.
        val file = File(s.app.cacheDir, "places.geojson").apply { writeText("{\"type\":\"FeatureCollection\",\"features\":[]}") }
        s.tap("Import trusted networks").pick(Intent.ACTION_OPEN_DOCUMENT, file)
        s.waitFor { "That file was not a trusted-network list. This phone was not changed." in s.texts() }
    }

    @Test
    fun takFeedSendsCotForAFedSightingToTheListenerItNames() {
        // Binds a listener to loopback on a free port. The timeout makes a missing packet fail the
        // test instead of hanging.
        DatagramSocket(0, InetAddress.getByName("127.0.0.1")).use { listener ->
            listener.soTimeout = 20_000
            val s = topic("TAK / CoT")
            s.app.config.addFleet(Fleet(id = "widgets", name = "Widgets", rules = listOf(MatchRule(RuleKind.NAME_CONTAINS, text = "Widget"))))
            // The feed is switched on, then the host and port are typed and "Every signature" is
            // flipped.
            s.toggle("TAK / CoT feed")
            s.screen.type("Host", "127.0.0.1")
            s.screen.type("Port", listener.localPort.toString())
            s.toggle("Every signature")
            // The typed port must reach config before a sighting is fed.
            assertEquals(listener.localPort, s.app.config.settings.takPort)
            // The name matches the fleet's rule, and lat and lon give the marker its position.
            s.app.devices.hearBle("D2:11:22:33:44:66", -55, advertisement("Widget-7"), now = System.currentTimeMillis(), lat = 51.5, lon = -0.12)
            val packet = DatagramPacket(ByteArray(8192), 8192)
            listener.receive(packet)
            val xml = String(packet.data, 0, packet.length)
            // The packet must be a CoT event with the fed latitude and the device name as
            // callsign. The XML is the failure message.
            assertTrue(xml, xml.contains("<event") && xml.contains("lat=\"51.5\"") && xml.contains("callsign=\"Widget-7\""))
            // The status counter must show exactly one sent marker.
            s.waitFor { s.app.takStatus.value.sent == 1 }
        }
    }

    @Test
    fun privacyModeSendsNoCotToTheListener() {
        DatagramSocket(0, InetAddress.getByName("127.0.0.1")).use { listener ->
            listener.soTimeout = 2_000
            // Privacy mode is turned on before the feed, then the test goes back to the TAK topic.
            val s = SettingsDriver().open("Appearance").toggle("Privacy mode")
            s.tap("Back").tap("TAK / CoT")
            s.app.config.addFleet(Fleet(id = "widgets", name = "Widgets", rules = listOf(MatchRule(RuleKind.NAME_CONTAINS, text = "Widget"))))
            s.toggle("TAK / CoT feed")
            s.screen.type("Host", "127.0.0.1")
            s.screen.type("Port", listener.localPort.toString())
            s.toggle("Every signature")
            assertTrue("Privacy mode is on, so the feed is paused. Turn Privacy mode off to send markers." in s.texts())
            s.app.devices.hearBle("D2:11:22:33:44:66", -55, advertisement("Widget-7"), now = System.currentTimeMillis(), lat = 51.5, lon = -0.12)
            // The status must show the feed paused after the sighting.
            s.waitFor { s.app.takStatus.value.paused }
            // No packet may arrive within the two-second timeout.
            assertThrows(SocketTimeoutException::class.java) { listener.receive(DatagramPacket(ByteArray(8192), 8192)) }
        }
    }

    @Test
    fun aHeardHerePinMovesOnlyWhenLouderAndNotWithinTheInterval() {
        // Read from the four cases: with no earlier pin (nulls) the pin moves.
        assertEquals(TakHeardHere.MOVE, TakPublish.heardHereAction(null, null, 50_000L, -70))
        // Only 5,000 ms after the last pin, even a louder -40 against -70 is skipped.
        assertEquals(TakHeardHere.SKIP, TakPublish.heardHereAction(45_000L, -70, 50_000L, -40))
        // After 20,000 ms a louder -60 against -70 moves the pin.
        assertEquals(TakHeardHere.MOVE, TakPublish.heardHereAction(30_000L, -70, 50_000L, -60))
        // After the same 20,000 ms a quieter -80 only refreshes it.
        assertEquals(TakHeardHere.REFRESH, TakPublish.heardHereAction(30_000L, -70, 50_000L, -80))
    }
}
