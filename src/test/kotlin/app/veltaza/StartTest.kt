/*
 * Starts MainActivity through Robolectric with the manifest's VeltazaApp and reads the composed
 * screen for three launches. These are the plain shell with its tabs, the note left by an uncaught
 * exception, and a launch intent that selects a device.
 */
package app.veltaza

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.activity.viewModelOf
import org.robolectric.RuntimeEnvironment
import app.veltaza.crash.CrashNotes
import app.veltaza.ui.VeltazaViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The application from the manifest, shared with the activity each test builds.
     */
    private val app = RuntimeEnvironment.getApplication() as VeltazaApp

    @Test
    fun theLauncherOpensTheShellThroughTheManifestsApplication() {
        val screen = Screen(Robolectric.buildActivity(MainActivity::class.java).setup().get()).settle()
        assertTrue(screen.texts().containsAll(listOf("VELTAZA", "Filters", "Signatures", "Reports", "Settings")))
    }

    @Test
    fun aCrashLeavesANoteThatTheNextStartShowsUntilContinue() {
        // Writes the note as if the process had died on this exception; its message is what the
        // clipboard check looks for.
        CrashNotes.Handler(app, null).uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        app.onCreate() // the next start of the process
        val screen = Screen(Robolectric.buildActivity(MainActivity::class.java).setup().get()).settle()
        assertTrue("Veltaza closed unexpectedly" in screen.texts())
        // While the note shows, the shell's tabs are not on screen.
        assertTrue(screen.texts().none { it == "Filters" })

        screen.tap("Copy")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("Veltaza crash", clip.description.label)
        assertTrue(clip.getItemAt(0).text.contains("boom"))

        screen.tap("Continue")
        assertTrue("Filters" in screen.texts())
        // Continue clears the note both from the running app and from where CrashNotes keeps it.
        assertNull(app.pendingCrash)
        assertNull(CrashNotes.pending(app))
    }

    @Test
    fun aDeviceKeyInTheLaunchIntentSelectsThatDevice() {
        // Registers a heard device first, so the key in the extra names a known device.
        val heard = app.devices.hearBle("AA:BB:CC:DD:EE:01", -60, byteArrayOf(2, 1, 6), System.currentTimeMillis())
        val launch = Intent(app, MainActivity::class.java).putExtra("device_key", heard.key)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        Screen(activity).settle()
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        assertEquals(heard.key, vm.ui.value.selected?.key)
    }
}
