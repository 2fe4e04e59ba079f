package app.veltaza

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.veltaza.domain.Automation

class AutomationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent or a missing action ends handling here.
        val action = intent?.action ?: return
        Automation.action(action) ?: return // unknown action: ignore
        val service = Intent(context, AutomationService::class.java)
            .setAction(action)
        // Extras are forwarded so the service gets the same inputs as the broadcast.
        intent.extras?.let { service.putExtras(it) }
        // A failed service start is swallowed; never let a broadcast crash.
        runCatching { ContextCompat.startForegroundService(context, service) }
    }
}
