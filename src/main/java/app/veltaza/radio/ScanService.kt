package app.veltaza.radio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.lifecycle.LifecycleService
import app.veltaza.R

/**
 * The foreground service that keeps the radios scanning while the app is in the background; the
 * manifest names it, the screen and the automation intents start and stop it.
 */
class ScanService : LifecycleService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        promote()
        running = true
        return START_STICKY
    }

    override fun onDestroy() {
        running = false
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    /** Promotes the service with the richest type the system allows (location while it may). */
    private fun promote() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "Scanning", NotificationManager.IMPORTANCE_LOW))
        val note = Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_veltaza)
            .setContentTitle(getString(R.string.app_name))
            .setOngoing(true)
            .build()
        val choice = chooseForeground(Build.VERSION.SDK_INT) { type ->
            runCatching { startForeground(NOTIF_ID, note, type) }.isSuccess
        }
        if (choice == ForegroundChoice.UNTYPED) startForeground(NOTIF_ID, note)
    }

    companion object {
        private const val CHANNEL = "veltaza_scan"
        private const val NOTIF_ID = 43

        @Volatile
        private var running = false

        /**
         * Called once the location permission is granted with a screen open: a running service
         * promotes itself again, so that its foreground type takes in location.
         */
        fun includeLocation(context: Context) {
            if (running) context.startForegroundService(Intent(context, ScanService::class.java))
        }
    }
}
