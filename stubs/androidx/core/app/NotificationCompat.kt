/*
 * Stand-in for androidx.core's NotificationCompat: its Builder builds a real Notification through
 * Android's Notification.Builder, with the setters this app calls.
 */
package androidx.core.app

import android.app.Notification
import android.content.Context

object NotificationCompat {
    class Builder(context: Context, channelId: String) {
        private val builder = Notification.Builder(context, channelId)
        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setContentTitle(title: CharSequence?) = apply { builder.setContentTitle(title) }
        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
        fun setOnlyAlertOnce(only: Boolean) = apply { builder.setOnlyAlertOnce(only) }
        fun setSilent(silent: Boolean) = apply { if (silent) builder.setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY).setSound(null) }
        fun build(): Notification = builder.build()
    }
}
