package app.veltaza.ui

import androidx.activity.viewModelOf
import app.veltaza.DevServerRule
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.domain.AppUpdatePrompt
import org.junit.Assert.assertEquals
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
        screen.until(vm) { it == AppUpdatePrompt.Failed }
        assertEquals(AppUpdatePrompt.Failed, vm.appUpdate.value)
        assertNull(vm.downloadedApk)
    }
}
