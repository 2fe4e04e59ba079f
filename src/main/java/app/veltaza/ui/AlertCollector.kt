package app.veltaza.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A sighting was alerted: record when, mark its key as alerted, and flash its marker for a second.
 */
class AlertCollector(
    private val model: VeltazaViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        model.revealOutlineFor(value)
        // A repeat alert for the same key replaces its earlier timestamp.
        model.lastAlertAt.update { it + (value to System.currentTimeMillis()) }
        model._alertedKeys.update { it + value }
        // The flash clears itself, unless a newer alert for the same key has extended it.
        val until = System.currentTimeMillis() + 1_000L
        // Each alert stores its own deadline, which is what lets the delayed check tell a newer
        // alert from this one.
        model.flashUntil[value] = until
        model._flashKeys.value = model.flashUntil.keys.toSet()
        // Bump the sequence so a repeated key still counts as a new snap.
        if (model.app.config.settings.snapToBeep) {
            model._beepSnap.update { it.copy(seq = it.seq + 1, key = value) }
        }
        scope.launch {
            delay(1_000L)
            // A second alert within the second stores a later until, so this check fails and the
            // newer job clears instead.
            if (model.flashUntil[value] == until) {
                model.flashUntil.remove(value)
                model._flashKeys.value = model.flashUntil.keys.toSet()
            }
        }
    }
}
