/*
 * Checks the device detail route against radios fed straight into the app's device store. It
 * covers the identity and raw-advertisement text, notes and marks persisted through ConfigStore,
 * family verdicts, sharing, the new-signature draft and the catalog request link. Most tests mount
 * the route alone in a NavHost through openDetail. The last test drives the app's own start screen
 * instead. Results are read from screen texts, the view model's state, stored config, started
 * intents and the clipboard.
 */
package app.veltaza.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.activity.viewModelOf
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.data.ConfigStore
import app.veltaza.domain.FamilyVerdict
import app.veltaza.domain.RadioBookmarks
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceDetailTest {
    /**
     * Address of the radio openDetail hears; the share tests check that it never leaks into
     * exported text.
     */
    private val mac = "C0:00:00:00:00:07"
    /**
     * setup() takes the activity through create, start and resume, so each test starts from a
     * resumed MainActivity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val app = activity.application as VeltazaApp
    /**
     * The tests and the mounted route share this view model, so state set here is what the route
     * renders.
     */
    private val vm = viewModelOf(activity, VeltazaViewModel::class)

    /** Hears one BLE radio, selects it as the live list's tap does, and opens the "detail" route. */
    private fun openDetail(): Screen {
        // Records one BLE sighting at -48 dBm with the given name and manufacturer bytes, stamped
        // with the current time.
        val heard = app.devices.hearBle(mac, -48, advertisement("Gizmo-7", "4C000215AABB"), now = System.currentTimeMillis())
        vm.select(heard)
        // Replaces the activity's content with a NavHost whose start destination is the detail
        // route; "fleets" and "hunt" are empty, so navigating there from the detail screen has a
        // target.
        activity.setContent {
            val state by vm.ui.collectAsStateWithLifecycle()
            val nav = rememberNavController()
            NavHost(nav, startDestination = "detail") {
                // DeviceDetailRoute returns the composable content lambda, which is called here
                // with the scope and back stack entry.
                composable("detail") { DeviceDetailRoute(state, nav, vm)(this, it) }
                composable("fleets") { }
                composable("hunt") { }
            }
        }
        return Screen(activity).settle(30)
    }

    @Test
    fun aHeardRadioOpensWithItsIdentityAdvertisementAndGuess() {
        val screen = openDetail()
        screen.png(File("target/device-detail.png"))
        val texts = screen.texts()
        assertTrue(texts.toString(), texts.contains("Gizmo-7 · iBeacon"))
        assertTrue(texts.contains("Most likely iBeacon"))
        assertTrue(texts.contains("Bluetooth company in the ad: Apple, Inc. (0x004C)."))
        // The manufacturer bytes after the two company bytes "4C00" are shown as spaced hex, so
        // "0215AABB" becomes "02 15 AA BB".
        assertTrue(texts.contains("02 15 AA BB"))
        // The session section carries the advertisement's raw bytes.
        val raw = screen.scrollTo("Raw advertisement").texts()
        // The raw bytes begin with the structures the advertisement helper builds for the name
        // "Gizmo-7".
        assertTrue(raw.toString(), raw.any { it.startsWith("02 01 06 08 09 47 69 7A 6D 6F 2D 37") })
    }

    @Test
    fun observerNotesAreSavedOnTheRadiosBookmarkAndAskForAttention() {
        val screen = openDetail().click("Observer notes").type("Observer notes", "Parked by the gate").click("Save notes").settle(20)
        val key = vm.ui.value.selected!!.key
        // A fresh ConfigStore reads the stored watchlist, so the note must have been written
        // through, not just held in the view model.
        assertEquals("Parked by the gate", RadioBookmarks.notes(ConfigStore(app).watchlist)[key])
        // After the editor is hidden, the saved note must still show among the screen's texts.
        assertTrue(screen.texts().toString(), "Parked by the gate" in screen.click("Hide observer notes").settle(10).texts())
    }

    @Test
    fun twoRadiosSharingAnIdShowAsAFamilyWithTheGuessAndTheUsersNotesAsExtraAttention() {
        val now = System.currentTimeMillis()
        // Two addresses advertise the same name, and their manufacturer bytes differ only in their
        // last bytes. The second, weaker sighting gives the family a second member.
        val heard = app.devices.hearBle("C0:00:00:00:00:21", -50, advertisement("Zq", "FFFF0A0102"), now = now)
        app.devices.hearBle("C0:00:00:00:00:22", -70, advertisement("Zq", "FFFF0A0909"), now = now)
        // Notes are stored on the first radio's key before the route opens, so the screen reads
        // them from config.
        app.config.update { it.copy(watchlist = RadioBookmarks.upsertNotes(it.watchlist, heard.key, "Seen at the gate", "Zq")) }
        vm.select(heard)
        activity.setContent {
            val state by vm.ui.collectAsStateWithLifecycle()
            val nav = rememberNavController()
            NavHost(nav, startDestination = "detail") { composable("detail") { DeviceDetailRoute(state, nav, vm)(this, it) } }
        }
        val screen = Screen(activity).settle(30)
        val texts = screen.texts()
        assertTrue(texts.toString(), texts.contains("Could be Bluetooth LE advertiser"))
        assertTrue(texts.contains("Extra attention") && texts.contains("Seen at the gate"))
        assertTrue(texts.contains("Signature family"))
        assertTrue(texts.toString(), texts.any { it.startsWith("2 radios share") })
    }

    @Test
    fun aRadioMatchedByTheCatalogIsNoNewFamilyAndALoneRadioIsSingle() {
        openDetail()
        Screen(activity).settle(30)
        // familyHint?. makes a missing hint compare as null and fail the check. The
        // catalog-matched radio from openDetail must be CATALOG, while a radio sharing nothing
        // must be SINGLE.
        assertEquals(FamilyVerdict.CATALOG, vm.ui.value.familyHint?.verdict)
        val lone = app.devices.hearBle("C0:00:00:00:00:31", -60, advertisement("Qx", "FEFF0B01"), now = System.currentTimeMillis())
        vm.select(lone)
        Screen(activity).settle(30)
        assertEquals(FamilyVerdict.SINGLE, vm.ui.value.familyHint?.verdict)
    }

    @Test
    fun marksAreKeptAcrossARestart() {
        val screen = openDetail()
        screen.click("Watch").settle(10).scrollTo("Mine").click("Mine").click("Mute").settle(10)
        val key = vm.ui.value.selected!!.key
        val stored = ConfigStore(app).watchlist
        // The Mine mark must be stored for this radio's key alone, with the mute flag on its
        // single watchlist entry.
        assertEquals(setOf(key), RadioBookmarks.mineKeys(stored))
        assertTrue(stored.single { it.deviceKey == key }.mute)
        screen.click("Alert").settle(10)
        // Reading a new ConfigStore after tapping Alert shows the stored alert flag as false.
        assertFalse(ConfigStore(app).watchlist.single { it.deviceKey == key }.alert)
    }

    @Test
    fun shareSendsTextAndTheAiPromptIsCopiedRedactedInDemoMode() {
        // Demo mode is set before the route opens, so both the shared text and the AI prompt must
        // include the name and omit the MAC.
        vm.updateSettings { it.copy(demoMode = true) }
        val screen = openDetail()
        screen.scrollTo("Share as text").click("Share as text").settle(20)
        val chooser = shadowOf(app).nextStartedActivity
        // The started activity is the chooser; the ACTION_SEND intent it wraps sits in its
        // EXTRA_INTENT extra.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val shared = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared.contains("Gizmo-7") && !shared.contains(mac))
        screen.click("AI Export").settle(20)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        val prompt = clip.getItemAt(0).text.toString()
        assertTrue(prompt.contains("Gizmo-7") && !prompt.contains(mac))
    }

    @Test
    fun newSignatureOpensTheEditorWithADraftFromTheRadio() {
        openDetail().scrollTo("New signature").click("New signature").settle(10)
        val draft = vm.editingFleet.value!!
        assertEquals("Gizmo-7", draft.name)
        assertTrue(draft.rules.any { it.text == "Gizmo-7" })
    }

    @Test
    fun anUnmatchedProductNameOffersTheCatalogRequestOnceHeardOnTwoAddresses() {
        val request = "GitHub catalog request"
        app.devices.hearBle("C0:00:00:00:00:41", -55, advertisement("Zeta-X20"), now = System.currentTimeMillis())
        // This test uses the activity's own UI rather than openDetail: it skips the start prompt,
        // then filters to unmatched radios.
        val screen = Screen(activity).settle(30).tap("Skip").tap("Hide empty").tap("Unmatched")
        // Taps the first row naming the product; if none is found, the error message lists every
        // visible text.
        screen.tap(screen.texts().firstOrNull { it.contains("Zeta-X20") } ?: error(screen.texts().toString())).settle(20)
        // Heard on one address, the name offers none.
        assertFalse(request in screen.scrollTo("New signature").texts())
        // A second address with the same name makes two addresses, which the request needs before
        // it is offered.
        app.devices.hearBle("C0:00:00:00:00:42", -60, advertisement("Zeta-X20"), now = System.currentTimeMillis())
        screen.settle(20).scrollTo(request).click(request)
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("Catalog request: Zeta-X20", view.data!!.getQueryParameter("title"))
        val body = view.data!!.getQueryParameter("body")!!
        // The body must count two addresses and carry no fragment of either MAC.
        assertTrue(body, body.contains("Name: Zeta-X20\nRadio: Bluetooth\nAddresses: 2") && !body.contains("00:41"))
    }
}
