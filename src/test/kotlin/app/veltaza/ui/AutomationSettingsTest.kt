/*
 * Checks the Automation settings through SettingsDriver. Before the switch is turned on, a
 * scan-status broadcast answers NOT_ALLOWED; afterwards it answers ok with an empty error.
 * status() sends the broadcast, runs the AutomationService it starts until the service stops
 * itself, and reads the status file. The alert feed switch is then checked to turn alertFeed on.
 */
package app.veltaza.ui

import android.content.Intent
import android.os.Looper
import app.veltaza.AutomationService
import app.veltaza.VeltazaApp
import app.veltaza.domain.Automation
import app.veltaza.ui.screen.SettingsDriver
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
class AutomationSettingsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own driver and activity.
     */
    private val settings = SettingsDriver()
    private val app = settings.activity.application as VeltazaApp

    @Test
    fun theAutomationSwitchLetsOtherAppsInAndTheAlertFeedSwitchTurnsTheFeedOn() {
        // Drains services queued during startup, so nextStartedService in status() is the one the
        // broadcast starts.
        while (shadowOf(app).nextStartedService != null) Unit
        assertEquals(Automation.NOT_ALLOWED, status()["error"])
        settings.screen.tap("Settings")
        settings.tap("Automation").toggle("Let other apps control Veltaza")
        assertTrue(app.config.settings.automationAllowed)
        val status = status()
        assertEquals("true", status["ok"])
        assertEquals("", status["error"])

        assertFalse(app.config.settings.alertFeed)
        settings.toggle("Send alerts to an app")
        assertTrue(app.config.settings.alertFeed)
    }

    /** Asks for the scan status as another app would and reads automation/status.txt back. */
    private fun status(): Map<String, String> {
        // Setting the package makes the broadcast explicit to this app's own receiver.
        app.sendBroadcast(Intent(Automation.SCAN_STATUS).setPackage(app.packageName))
        idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(AutomationService::class.java.name, started.component?.className)
        val service = Robolectric.buildService(AutomationService::class.java, started).create().startCommand(0, 1)
        // Pumps the main looper until the service stops itself or 20 seconds pass; the file is
        // read either way.
        val deadline = System.currentTimeMillis() + 20_000
        while (!shadowOf(service.get()).isStoppedBySelf && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(5)
        }
        service.destroy()
        return File(app.getExternalFilesDir(null), "automation/status.txt").readLines()
            .associate { it.substringBefore('=') to it.substringAfter('=') }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
