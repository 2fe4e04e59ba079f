/*
 * Re-reads the radios log whenever a non-null value arrives and publishes the result as a loaded
 * FamilyLogSnap.
 */
package app.veltaza.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class FamilyLogCollector(
    private val scope: CoroutineScope,
    private val model: VeltazaViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // a non-null value triggers a re-parse of the family log
        if (value == null) return
        runCatching { model.app.logs.readRadios() }.onSuccess {
            model.familyLog.value = FamilyLogSnap(it, loaded = true)
        }.onFailure {
            // Earlier data is kept but loaded is still set, so every non-null value ends with
            // loaded true.
            model.familyLog.value = model.familyLog.value.copy(loaded = true)
        }
    }
}
