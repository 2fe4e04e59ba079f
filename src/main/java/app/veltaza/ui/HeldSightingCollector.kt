/*
 * Keeps the held selection in step with keyed sightings. A null key clears it, while a key with no
 * matching sighting leaves the last one held.
 */
package app.veltaza.ui

import app.veltaza.domain.Sighting

import kotlinx.coroutines.flow.FlowCollector

private class HeldSightingCollector(
    private val model: VeltazaViewModel,
) : FlowCollector<Pair<String?, Sighting?>> {
    override suspend fun emit(value: Pair<String?, Sighting?>) {
        val (key, hit) = value
        if (key == null) model.heldSelected.value = null
        else if (hit != null) model.heldSelected.value = hit
    }
}
