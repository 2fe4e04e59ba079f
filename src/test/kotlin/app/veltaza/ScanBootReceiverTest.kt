/*
 * Boots the Robolectric application twice, before and after turning on scanOnBoot, and checks that
 * only the second boot starts ScanService.
 */
package app.veltaza

import android.content.Intent
import android.os.Looper
import app.veltaza.radio.RadioPermissions
import app.veltaza.radio.ScanService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanBootReceiverTest {

    @Test
    fun bootStartsTheScanOnlyWhileTheBootSwitchIsOn() {
        val app = RuntimeEnvironment.getApplication() as VeltazaApp
        // Every permission the scan asks for is granted, so the setting is what differs between
        // the two boots.
        shadowOf(app).grantPermissions(*RadioPermissions.request())
        fun boot() {
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            // Delivers the queued broadcast to the receiver before anything is asserted.
            shadowOf(Looper.getMainLooper()).idle()
        }

        boot()
        assertNull(shadowOf(app).nextStartedService)

        app.config.update { it.copy(settings = it.settings.copy(scanOnBoot = true)) }
        boot()
        assertEquals(ScanService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
