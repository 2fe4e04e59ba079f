package app.veltaza.ui

import app.veltaza.domain.Sighting

import kotlinx.coroutines.flow.FlowCollector

/**
 * Keep [VeltazaViewModel.heldSelected] in step with the selection. A cleared key clears it; a key
 * whose sighting is currently missing keeps the last one held, so the popup does not vanish.
 */
class SelectedSightingCollector(private val model: VeltazaViewModel) : FlowCollector<Pair<String?, Sighting?>> {
    override suspend fun emit(value: Pair<String?, Sighting?>) {
        val (key, live) = value
        when {
            // A non-null key with no live sighting matches neither branch, so the sighting already
            // held stays in place.
            key == null -> model.heldSelected.value = null
            live != null -> model.heldSelected.value = live
        }
    }
}
