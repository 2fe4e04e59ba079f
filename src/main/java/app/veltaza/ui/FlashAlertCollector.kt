/*
 * Each alerted device key reveals its outline, records its alert time and joins the alerted set.
 * It then starts a one-second flash, and a launched coroutine clears that flash afterwards. The
 * set of flashing keys is republished from flashUntil after every change.
 */
package app.veltaza.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private class FlashAlertCollector(
    private val model: VeltazaViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        model.revealOutlineFor(value)
        // record when this key last alerted and mark it as alerted
        model.lastAlertAt.update { it + (value to System.currentTimeMillis()) }
        model._alertedKeys.update { it + value }
        // The expiry time also serves as an identity. A newer alert on the same key overwrites it,
        // so the older timer's check fails and leaves the newer flash running.
        val token = System.currentTimeMillis() + 1_000
        model.flashUntil[value] = token
        model._flashKeys.value = model.flashUntil.keys.toSet()
        // snap-to-beep: bump the sequence and point the snap at this key
        if (model.app.config.settings.snapToBeep) {
            model._beepSnap.update { it.copy(seq = it.seq + 1, key = value) }
        }
        scope.launch {
            delay(1_000)
            // only drop OUR flash, not a newer beep's on the same device
            if (model.flashUntil[value] == token) {
                model.flashUntil.remove(value)
                model._flashKeys.value = model.flashUntil.keys.toSet()
            }
        }
    }
}
