/*
 * Tests the trusted networks page. trusted() turns the watch on, trusts "HomeNet" from Live and
 * reopens the topic, so each test starts on a page that lists the new network. Assertions read
 * both the page texts and app.trusted's snapshot or notice.
 */
package app.veltaza.ui

import app.veltaza.VeltazaApp
import app.veltaza.hearWifi
import app.veltaza.ui.screen.SettingsDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings › Trusted networks: the watch's switches and each trusted network's row. */
@RunWith(RobolectricTestRunner::class)
class TrustedNetworksPageTest {

    /** With the watch on, trusts "HomeNet" at [aps] from the first one's page, then opens the topic again. */
    private fun trusted(vararg aps: String): Pair<SettingsDriver, VeltazaApp> {
        // trustHomeNet leaves the driver on Live; Back comes before the topic is opened again.
        val s = SettingsDriver().open("Trusted networks monitoring").toggle("Watch trusted networks").trustHomeNet(*aps).tap("Back")
        return s.open("Trusted networks monitoring") to s.activity.application as VeltazaApp
    }

    @Test
    fun aNetworkTrustedOnItsPageShowsItsAccessPointCountAndLastSeen() {
        val (s, _) = trusted("00:11:22:33:44:55")
        assertTrue(s.texts().toString(), "HomeNet" in s.texts() && "1 access point" in s.texts())
        assertTrue(s.texts().any { it.startsWith("Last seen: ") })
    }

    @Test
    fun theSecurityAndMakerSwitchesChooseWhichTwinsWarn() {
        val (s, app) = trusted("00:11:22:33:44:55")
        s.toggle("Warn on weaker security")
        // After that toggle the warning drops the "open security" part that ScanNoticesTest sees
        // for the same open twin.
        repeat(2) { app.hearWifi(listOf(homeNet("00:AA:BB:CC:DD:EE", "[ESS]"))) }
        s.screen.settle()
        assertTrue(s.texts().toString(), "Possible evil twin of \"HomeNet\": unknown device" in s.texts())
        s.tapLast("Dismiss")
        s.toggle("Warn on an unknown maker")
        // With the maker switch toggled too, a twin at yet another address raises no notice at
        // all.
        repeat(2) { app.hearWifi(listOf(homeNet("00:AA:BB:CC:DD:EF", "[ESS]"))) }
        assertNull(app.trusted.notice.value)
    }

    @Test
    fun removingAnAccessPointAndForgettingTheNetworkChangeTheStoreAndTheList() {
        val (s, app) = trusted("00:11:22:33:44:55", "00:11:22:33:44:66")
        assertTrue(s.texts().toString(), "2 access points" in s.texts())
        // Removing one of the two access points leaves a single one in the store, and the row's
        // count follows.
        s.tap("Remove this access point")
        assertEquals(1, app.trusted.snapshot().nets.single().aps.size)
        assertTrue("1 access point" in s.texts())
        // The first tap only asks the question; the second tap, on its last match, confirms.
        s.tap("Forget this network")
        assertTrue("Forget this network and what it learned?" in s.texts())
        s.tapLast("Forget this network")
        assertTrue(app.trusted.snapshot().nets.isEmpty())
        assertTrue("No trusted networks yet." in s.texts())
    }
}
