/*
 * Checks the live screen on a freshly started MainActivity. Advertisements go into the app's
 * device list, and the rendered texts are read back through Screen. Every test except the tour
 * test first calls `finishLiveTour`, then picks a view mode and checks which rows show and in what
 * order. The tour test builds a second activity to show that a skipped tour stays skipped. The map
 * test turns the live path map on and looks for the track colour in a sampled screenshot.
 */
package app.veltaza.ui

import android.location.Location
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.activity.compose.setContent
import androidx.activity.viewModelOf
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.domain.ViewMode
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The live screen as the app starts, fed radios through the app's own device list. */
@RunWith(RobolectricTestRunner::class)
class LiveScreenTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own activity, screen
     * and view model from these fields.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val screen = Screen(activity).settle()
    private val vm = viewModelOf(activity, VeltazaViewModel::class)
    private val app = activity.application as VeltazaApp

    /** An advertisement from [mac] carrying the complete local name [name]. */
    private fun hear(mac: String, name: String, rssi: Int) {
        // The length byte counts the type byte plus the name, so "Alpha" gives 6. It only matches
        // the bytes when each character of the name is one byte in UTF-8, as holds for every name
        // used here.
        val bytes = byteArrayOf(2, 1, 6, (name.length + 1).toByte(), 9) + name.toByteArray()
        app.devices.hearBle(mac, rssi, bytes, now = System.currentTimeMillis())
        // Settling after each hearing lets the list recompose before the caller reads texts.
        screen.settle()
    }

    /**
     * `indexOf` gives -1 for a text that is absent, so an order check on these indices also
     * depends on both texts being present.
     */
    private fun positionOf(text: String) = screen.texts().indexOf(text)

    @Test
    fun everyViewShowsTheSightings() {
        vm.finishLiveTour()
        hear("D2:00:00:00:00:01", "Alpha", -60)
        hear("D2:00:00:00:00:02", "Bravo", -70)
        for (mode in ViewMode.entries) {
            vm.setViewMode(mode)
            screen.settle()
            // In the class view these radios sit in the Unmatched group, which is opened after
            // hiding empty groups before their MACs are checked.
            if (mode == ViewMode.BY_CLASS) screen.tap("Hide empty").tap("Unmatched")
            val shown = screen.texts()
            assertTrue("$mode: $shown", "D2:00:00:00:00:01" in shown && "D2:00:00:00:00:02" in shown)
        }
    }

    @Test
    fun tappingASightingOpensItsDetailRoute() {
        vm.finishLiveTour()
        vm.setViewMode(ViewMode.LIST)
        hear("D2:00:00:00:00:01", "Alpha", -60)
        // The activity content is replaced with a two-route host, so the result of the tap shows
        // up as the detail route's text.
        activity.setContent {
            val nav = rememberNavController()
            val state by vm.ui.collectAsState()
            NavHost(nav, startDestination = "live") {
                composable("live") { ShellRouteContent(state, vm, nav)(this, it) }
                composable("detail") { Text("detail of ${state.selected?.name}") }
            }
        }
        screen.settle().tap("D2:00:00:00:00:01")
        assertTrue(screen.texts().toString(), "detail of Alpha" in screen.texts())
    }

    @Test
    fun theSortAndTheTitleLineChangeTheList() {
        vm.finishLiveTour()
        vm.setViewMode(ViewMode.LIST)
        hear("D2:00:00:00:00:01", "Alpha", -80)
        hear("D2:00:00:00:00:02", "Bravo", -50)
        // Under the default order the louder Bravo (-50) is placed above Alpha (-80).
        assertTrue(positionOf("D2:00:00:00:00:02") < positionOf("D2:00:00:00:00:01"))

        screen.tap("Show scan options").settle(40).tap("New at bottom").tap("Advertised name").tap("Hide scan options")
        // The range check fails both when Alpha is missing (-1) and when Alpha comes after Bravo.
        assertTrue(positionOf("Alpha") in 0 until positionOf("Bravo"))
        // With Advertised name as the title line, Alpha's MAC no longer appears among the texts.
        assertFalse("D2:00:00:00:00:01" in screen.texts())
    }

    @Test
    fun arrivalsOnlyShowsNewRadiosUntilMarkedSeen() {
        vm.finishLiveTour()
        vm.setViewMode(ViewMode.LIST)
        hear("D2:00:00:00:00:01", "Alpha", -60)
        vm.toggleArrivalsOnly()
        screen.settle()
        // Alpha was heard before arrivals-only was turned on, so it is counted as hidden.
        assertTrue("New only · 1 hidden" in screen.texts())

        hear("D2:00:00:00:00:02", "Bravo", -60)
        assertEquals(listOf(false, true), listOf("D2:00:00:00:00:01", "D2:00:00:00:00:02").map { it in screen.texts() })

        // Mark seen makes Bravo old, so only Charlie, heard after the tap, is shown next.
        screen.tap("Mark seen")
        hear("D2:00:00:00:00:03", "Charlie", -60)
        assertEquals(listOf(false, true), listOf("D2:00:00:00:00:02", "D2:00:00:00:00:03").map { it in screen.texts() })

        screen.tap("Arrivals only")
        assertTrue("D2:00:00:00:00:01" in screen.texts())
    }

    @Test
    fun anAlertMarksItsRowAndOpensItsGroupInTheOutline() {
        vm.finishLiveTour()
        hear("D2:00:00:00:00:01", "Alpha", -60)
        screen.tap("Hide empty")
        // With empty groups hidden and Alpha's group closed, neither its row nor an Alert label
        // shows.
        assertFalse("D2:00:00:00:00:01" in screen.texts() || "Alert" in screen.texts())

        // The alert key joins the radio kind and the MAC. Emitting it must open the group that
        // holds this row and mark the row.
        app.alerts.tryEmit("ble:D2:00:00:00:00:01")
        screen.settle()
        assertTrue("D2:00:00:00:00:01" in screen.texts() && "Alert" in screen.texts())
    }

    @Test
    fun theLiveTourIsOfferedOnce() {
        assertTrue("How Live looks" in screen.texts())
        screen.tap("Skip")
        assertFalse("How Live looks" in screen.texts())

        // A second activity built in the same test must still see the tour as skipped.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse("How Live looks" in Screen(again).settle().texts())
    }

    @Test
    fun theLiveMapShowsTheOpenSitsPath() {
        vm.finishLiveTour()
        vm.startSit("Walk")
        app.onFix(Location("gps").apply { latitude = 37.7700; longitude = -122.4270; time = System.currentTimeMillis() })
        app.onFix(Location("gps").apply { latitude = 37.7800; longitude = -122.4140; time = System.currentTimeMillis() + 1_000L })
        screen.settle()
        // Before the map is turned on, no sampled pixel has the track colour.
        assertFalse(TRACK in colours())
        screen.tap("Show scan options").settle(40).click("Show map with live path").tap("Hide scan options")
        // The path map of Reports › Path draws the track in its blue.
        assertTrue(TRACK in colours())
    }

    private fun colours(): Set<Int> {
        val file = File("target/live-path.png")
        screen.settle(30).png(file)
        val image = ImageIO.read(file)
        // Samples every second pixel in both directions. The mask drops the alpha byte so colours
        // compare as plain RGB.
        return (0 until image.height step 2).flatMap { y -> (0 until image.width step 2).map { x -> image.getRGB(x, y) and 0xFFFFFF } }.toSet()
    }

    private companion object {
        const val TRACK = 0x2563EB
    }
}
