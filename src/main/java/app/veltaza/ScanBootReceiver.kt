/*
 * Reacts to the boot broadcast by asking the application to start scanning, and leaves the
 * on-or-off decision to the application.
 */
package app.veltaza

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Starts scanning again after boot, if the boot switch is on.
 */
class ScanBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Any other action, or a null intent, does nothing.
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return
        (context.applicationContext as? VeltazaApp ?: return).startScanIfBootSwitchOn()
    }
}
