/*
 * Checks that general settings switches change what the app does, not only what the screen shows.
 * The Appearance test reads the window's keep-screen-on flag and one rendered pixel before and
 * after flipping switches. The topics test opens each general topic through one SettingsDriver,
 * checks that its control's label is on screen, and leaves with Back. It then flips disk logging
 * and checks that appending a sighting writes nothing. The two private extension helpers read
 * state from the driver's activity and screen, so they only work after a driver is built.
 */
package app.veltaza.ui.screen

import android.view.WindowManager
import app.veltaza.VeltazaApp
import app.veltaza.domain.RadioKind
import app.veltaza.domain.Sighting
import org.jetbrains.skia.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J32: the general topics open, and what their switches set is what the app then does. */
@RunWith(RobolectricTestRunner::class)
class GeneralSettingsTest {

    /**
     * `and` binds tighter than `!=` in Kotlin, so this masks the one flag out of all the window
     * flags and then compares the result with zero.
     */
    private fun SettingsDriver.keepsScreenOn() =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    /**
     * Renders at the same fixed time on every call, so two samples differ only by what a setting
     * changed. The pixel is taken at half the width and a third of the height.
     */
    private fun SettingsDriver.pixel(): Int {
        val bitmap = Bitmap.makeFromImage(screen.scene.render(10_000_000_000L))
        return bitmap.getColor(bitmap.width / 2, bitmap.height / 3)
    }

    @Test
    fun appearanceSwitchesChangeTheWindowAndTheTheme() {
        val settings = SettingsDriver().open("Appearance")
        // The switch starts on, so a single toggle must clear the flag.
        assertTrue(settings.keepsScreenOn())
        settings.toggle("Keep screen on")
        assertFalse(settings.keepsScreenOn())
        // The colour is sampled before Night mode is flipped and compared after it, so any theme
        // change at that spot counts.
        val day = settings.pixel()
        settings.toggle("Night mode")
        assertNotEquals(day, settings.pixel())
        val app = settings.activity.application as VeltazaApp
        // The switch must also be stored in the app's config, not only drawn.
        assertTrue(app.config.settings.nightMode)
    }

    @Test
    fun everyGeneralTopicOpensWithItsControls() {
        val settings = SettingsDriver()
        listOf(
            "Scanning" to "Low battery protection mode",
            "Signature watchlist alerts" to "Jump to new watched detection",
            "Drone monitoring" to "Swarm trigger",
            "Logging" to "Write detections to disk",
        ).forEach { (topic, control) ->
            settings.open(topic)
            // The topic is the assertion message, so a failure names the topic that lacked its
            // control.
            assertTrue(topic, control in settings.texts())
            // Back leaves the topic, so the next open starts again from Settings.
            settings.tap("Back")
        }
        settings.open("Logging").toggle("Write detections to disk")
        val app = settings.activity.application as VeltazaApp
        val tag = Sighting(key = "ble:D2:11:22:33:44:55", kind = RadioKind.BLE, mac = "D2:11:22:33:44:55", rssi = -61)
        // After the Logging switch is flipped, both the append result and the log's byte count
        // must stay 0.
        assertEquals(0L, app.logs.append(tag))
        assertEquals(0L, app.logs.bytes())
    }
}
