/*
 * Runs the update check against a DevServerRule started once for the class. The first test drives
 * the view model directly: a newer build is offered, then its download is refused and no APK is
 * kept. The second drives the Settings screen to check that Later only closes the prompt, while
 * Skip this version stops the same build from being offered.
 */
package app.veltaza.ui

import androidx.activity.viewModelOf
import app.veltaza.DevServerRule
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.domain.AppUpdatePrompt
import app.veltaza.ui.screen.SettingsDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val server = DevServerRule()
    }

    /** Waits for the view model's IO job, letting the main looper run meanwhile. */
    private fun Screen.until(vm: VeltazaViewModel, done: (AppUpdatePrompt?) -> Boolean) {
        // Polls up to 200 times, 20 ms apart, with one settle each. If done never holds it returns
        // quietly and leaves the caller's assertion to fail.
        repeat(200) {
            if (done(vm.appUpdate.value)) return
            Thread.sleep(20)
            settle(1)
        }
    }

    @Test
    fun theCheckFindsTheNewerBuildAndADownloadThatIsNotThisAppsSignatureIsRefused() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = Screen(activity).settle()
        val vm = viewModelOf(activity, VeltazaViewModel::class)

        vm.checkForUpdates()
        screen.until(vm) { it is AppUpdatePrompt.Offer }
        assertEquals(62, (vm.appUpdate.value as AppUpdatePrompt.Offer).note.versionCode)

        vm.installOfferedUpdate()
        // The download is refused because its signature is not this app's, so the state ends as
        // Failed with no APK held.
        screen.until(vm) { it == AppUpdatePrompt.Failed }
        assertEquals(AppUpdatePrompt.Failed, vm.appUpdate.value)
        assertNull(vm.downloadedApk)
    }

    @Test
    fun aNewerNoteShowsThePromptWhichLaterClosesForNowAndSkipForGood() {
        val s = SettingsDriver()
        s.screen.tap("Settings")
        s.tap("Check for updates").waitFor { "Update now" in s.texts() }
        assertTrue("Veltaza 1.2.7" in s.texts())
        // Later only hides the prompt, so the next check offers the same build again. Skip this
        // version makes the check after it report the phone as current.
        s.tapLast("Later")
        assertFalse("Update now" in s.texts())
        s.tap("Check for updates").waitFor { "Update now" in s.texts() }
        s.tapLast("Skip this version")
        s.tap("Check for updates").waitFor { "This phone is current" in s.texts() }
    }
}
