/*
 * Stand-in for androidx.core's ContextCompat: the calls this app makes, on Android's own API.
 */
package androidx.core.content

import android.content.ComponentName
import android.content.Context
import android.content.Intent

object ContextCompat {
    @JvmStatic
    fun startForegroundService(context: Context, intent: Intent): ComponentName? = context.startForegroundService(intent)

    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
