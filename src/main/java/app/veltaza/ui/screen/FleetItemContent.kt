/*
 * Draws one lazy-list entry by taking the fleet at the given position and handing it to
 * SignatureRow with the shared state and view model.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.veltaza.domain.Fleet
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

internal class FleetItemContent(
    private val items: List<Fleet>,
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        // Indexes directly, so an index outside items throws.
        val fleet = items[index]
        SignatureRow(fleet = fleet, state = state, vm = vm)
    }
}
