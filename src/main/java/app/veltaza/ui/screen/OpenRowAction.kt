/*
 * Click handler that passes the row's device key to onOpen, but only while the row is on air.
 */
package app.veltaza.ui.screen

import app.veltaza.domain.WatchTarget

internal class OpenRowAction(private val row: WatchTarget, private val onAir: Boolean, private val onOpen: (String) -> Unit) :
    () -> Unit {
    override fun invoke() {
        // If the row has no device key, nothing happens.
        val key = row.deviceKey ?: return
        if (onAir) onOpen(key)
    }
}
