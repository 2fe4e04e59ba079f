/*
 * Draws one lazy-list entry for a fleet listed under a class, placing the same SignatureRow used
 * elsewhere inside a start-padded box so it sits below its header.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.Fleet
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

internal class FleetRowItemContent(
    private val items: List<Fleet>,
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, since a direct lookup throws on any other position.
        val fleet = items[index]
        // Rows inside an expanded class are indented under the class header.
        Box(
            modifier = Modifier.padding(start = 16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The row receives the same state and view model that were passed to this item.
            SignatureRow(fleet = fleet, state = state, vm = vm)
        }
    }
}
