/*
 * Drives the Filters sheet through the real activity and checks, after each step, which device
 * names the view model's live list holds. Radios go straight into the app's device list, the test
 * taps and types through Screen, and `shown()` reads the names from `vm.ui`. The first test builds
 * filters step by step, saves them as a preset, resets, then applies and deletes that preset. Each
 * filter stacks on the ones before it until Reset. The second test sets a vendor filter and Hide
 * near owner, then reads the Scan status line under Settings.
 */
package app.veltaza.ui

import androidx.activity.viewModelOf
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.domain.RadioFacts
import app.veltaza.radio.WifiRadio
import app.veltaza.ui.screen.SettingsDriver
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FiltersTest {

    @Test
    fun filtersChangeWhatLiveShowsAndAPresetSavesAppliesAndDeletes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as VeltazaApp
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        // All three radios are heard with now = 1_000L, so they enter the list at the same moment.
        app.devices.hearBle("C0:00:00:00:00:01", -50, advertisement("Widget-01"), now = 1_000L)
        // Apple's proximity-pairing frame (type 07): the stock AirPods signature, class Audio.
        app.devices.hearBle("C0:00:00:00:00:02", -60, advertisement("Buds", "4C00071901"), now = 1_000L)
        // Cafe is the only Wi-Fi entry, so BLE only should drop exactly Cafe and keep both BLE
        // radios.
        app.devices.hearWifi(WifiRadio.Net("00:1A:2B:3C:4D:5E", "Cafe", false, -70, 2412, 1, RadioFacts()), now = 1_000L)
        val screen = Screen(activity).settle(30)
        fun shown() = vm.ui.value.devices.map { it.name }.toSet()
        assertEquals(setOf("Widget-01", "Buds", "Cafe"), shown())

        screen.tap("Filters").settle(60)
        screen.click("BLE only")
        assertEquals(setOf("Widget-01", "Buds"), shown())
        // Of the two BLE radios, only Buds carries the Audio-class frame, so Audio leaves Buds
        // alone.
        screen.click("Selected signature classes").click("Audio")
        assertEquals(setOf("Buds"), shown())
        activity.onBackPressed()
        // Back closes the sheet first; the preset then takes the filters in force at that point,
        // BLE only plus Audio.
        screen.settle().type("Save current as…", "Audio BLE").click("Save")
        screen.png(File("target/filters.png"))

        // After Reset all three radios show again. The later step therefore proves that the preset
        // alone restores both filters.
        screen.click("Reset filter").click("Reset")
        assertEquals(setOf("Widget-01", "Buds", "Cafe"), shown())
        screen.click("Signal, name, MAC, vendor").type("Name / MAC contains", "widget")
        assertEquals(setOf("Widget-01"), shown())
        activity.onBackPressed()

        screen.settle().click("Audio BLE")
        assertEquals(setOf("Buds"), shown())
        screen.longClick("Audio BLE").click("Delete")
        // The delete is checked against the stored config, not only against the screen.
        assertTrue(app.config.config.value.presets.none { it.name == "Audio BLE" })
    }

    @Test
    fun anOuiFilterAndHideNearOwnerAreNamedOnScanStatus() {
        val s = SettingsDriver()
        // 00:1A is the start of Cafe's MAC. The status line at the end reports this as OUI filter
        // on.
        s.screen.tap("Filters").settle(60).click("Signal, name, MAC, vendor").type("Vendor contains", "00:1A")
        s.activity.onBackPressed()
        s.screen.settle().click("Keep or hide")
        s.toggle("Hide near owner").screen.tap("Settings")
        s.tap("Scan status")
        assertTrue(s.texts().toString(), s.texts().any { "Filters is Hide near owner, OUI filter on." in it })
    }
}
