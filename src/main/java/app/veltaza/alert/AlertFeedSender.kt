/*
 * Sends one broadcast with the alert action, limited to a single package, and carries only the
 * extras that pass its filter. Failures are swallowed.
 */
package app.veltaza.alert

import android.content.Context
import android.content.Intent
import app.veltaza.domain.AlertFeed
import java.util.concurrent.CancellationException

/**
 * Broadcasts a fixed set of alert extras to the package named by [AlertFeed].
 */
class AlertFeedSender(private val context: Context) {

    fun send(packageName: String, extras: Map<String, String>) {
        // When AlertFeed gives no package for the name, nothing is sent.
        val pkg = AlertFeed.packageName(packageName) ?: return
        try {
            val intent = Intent("app.veltaza.ALERT")
                .setPackage(pkg)
                .apply {
                    for ((key, value) in extras) {
                        // Only allow-listed, non-blank, short values go out.
                        if (key !in AlertFeed.EXTRA_KEYS) continue
                        // A 181-character value is skipped, while a 180-character one is sent.
                        // Skipping an entry leaves the other extras in place.
                        if (value.isBlank() || value.length > 180) continue
                        putExtra(key, value)
                    }
                }
            context.sendBroadcast(intent)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a cancelled caller still stops, while any other
            // error is ignored.
            throw e
        } catch (e: Exception) {
            // Sending is best effort.
        }
    }
}
