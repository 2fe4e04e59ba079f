/*
 * Shows either a pending crash note or the main Compose UI, and switches to the main UI once the
 * note is dismissed. Lifecycle callbacks tell the application object when the UI is visible and
 * resync the tracker notification. When radio permissions are granted, they also start a scan. A
 * "device_key" intent extra opens that device, whether it arrives at launch or in a later intent.
 * While a crash is pending, resume and new-intent handling are skipped. A static weak reference to
 * the started activity lets closeScreen move the task to the background.
 */
package app.veltaza

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import app.veltaza.radio.RadioPermissions
import app.veltaza.radio.ScanService
import app.veltaza.ui.VeltazaRoot
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.screen.CrashNoteScreen
import app.veltaza.ui.theme.VeltazaTheme
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    private val vm: VeltazaViewModel by viewModels()

    /**
     * The callback ignores the result map and re-reads permission state instead; the fix refresh
     * and scan start run only when RadioPermissions.granted now reports true.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        vm.refreshPermissions()
        if (RadioPermissions.granted(this)) {
            (application as VeltazaApp).refreshFix()
            vm.startScan()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val veltazaApp = application as VeltazaApp
        if (veltazaApp.pendingCrash != null) showCrashNote(veltazaApp) else showApp()
    }

    override fun onStart() {
        super.onStart()
        screen = WeakReference(this)
        val veltazaApp = application as VeltazaApp
        veltazaApp.uiStarted()
        if (veltazaApp.pendingCrash == null) {
            veltazaApp.syncTrackerShade(veltazaApp.tracker.notice.value)
            if (RadioPermissions.granted(this)) ScanService.includeLocation(this)
        }
    }

    override fun onStop() {
        val veltazaApp = application as VeltazaApp
        // A stop caused by a configuration change skips the shade resync, because the recreated
        // activity resyncs it again in onStart.
        val changingConfiguration = isChangingConfigurations
        veltazaApp.uiStopped()
        if (!changingConfiguration && veltazaApp.pendingCrash == null) {
            veltazaApp.syncTrackerShade(veltazaApp.tracker.notice.value)
        }
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        val veltazaApp = application as VeltazaApp
        if (veltazaApp.pendingCrash != null) return
        vm.refreshPermissions()
        vm.onAppUpdateResume()
        if (RadioPermissions.granted(this)) {
            ScanService.includeLocation(this)
            // A scan is started only if the device stats show none running, so repeated resumes do
            // not restart it.
            if (!veltazaApp.devices.stats.value.scanning) vm.startScan()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val veltazaApp = application as VeltazaApp
        if (veltazaApp.pendingCrash != null) return
        // A device_key extra opens that device and marks its tracker as seen.
        intent.getStringExtra("device_key")?.let { k ->
            vm.open(k)
            vm.seenTracker(k)
        }
    }

    private fun showCrashNote(veltazaApp: VeltazaApp) {
        // If the crash was cleared in the meantime, it falls back to the main UI.
        val crash = veltazaApp.pendingCrash ?: run { showApp(); return }
        setContent {
            VeltazaTheme {
                CrashNoteScreen(
                    note = crash.text,
                    onCopy = { copyNote(crash.text) },
                    onContinue = { veltazaApp.dismissCrashNote(); showApp() },
                )
            }
        }
    }

    private fun showApp() {
        setContent {
            VeltazaRoot(vm = vm, onRequestPermissions = { permissionLauncher.launch(RadioPermissions.request()) })
        }
        if (RadioPermissions.granted(this)) lifecycleScope.launch { vm.startScan() }
        intent?.getStringExtra("device_key")?.let { k ->
            vm.open(k)
            vm.seenTracker(k)
        }
    }

    override fun onDestroy() {
        // The reference is cleared only if it still points at this instance, since a newer
        // activity may already have replaced it in onStart.
        if (screen?.get() === this) screen = null
        super.onDestroy()
    }

    private fun copyNote(note: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Veltaza crash", note))
    }

    companion object {
        private var screen: WeakReference<MainActivity>? = null

        /**
         * Returns true when no live activity is referenced; otherwise it returns whether
         * moveTaskToBack succeeded.
         */
        fun closeScreen(): Boolean = screen?.get()?.moveTaskToBack(true) ?: true
    }
}
