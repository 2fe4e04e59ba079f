/*
 * Renders the signature-filter controls: a hint line, show-only and hide chips, then a pick list
 * of fleets whose entries toggle individual signature ids. Chip selection comes from FilterState
 * queries on the passed filter. Every tap passes a FilterState toggle to vm.updateFilter as a
 * lambda over the state that call supplies.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import app.veltaza.domain.FilterState
import app.veltaza.domain.LanguageText
import app.veltaza.domain.visibleOnPhone
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaFilterChip

internal class FiltersScreenSignatureChips(
    private val ui: VeltazaUi,
    private val filter: FilterState,
    private val vm: VeltazaViewModel,
) {
    @Composable
    internal operator fun ColumnScope.invoke() {
            Text(
                LanguageText.text("ui.select.show.only.hide.2"),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                val filterState = filter
                val model = vm
                // The selected state comes from the filter snapshot given at construction, but the
                // toggle is computed from the state updateFilter passes to the lambda, not from
                // that snapshot.
                VeltazaFilterChip(
                    selected = filterState.signatureShowOn(),
                    onClick = { model.updateFilter { current -> current.toggleSignatureShow() } },
                    label = { Text(LanguageText.text("ui.show.only")) },
                )
                VeltazaFilterChip(
                    selected = filterState.signatureHideOn(),
                    onClick = { model.updateFilter { current -> current.toggleSignatureHide() } },
                    label = { Text(LanguageText.text("ui.hide.these")) },
                )
            }
            // Only fleets for which visibleOnPhone returns true are listed. onToggle passes a
            // signature id and its new on value straight to toggleSignaturePick.
            SignaturePickList(
                fleets = ui.fleets.filter { it.visibleOnPhone() },
                selectedIds = filter.selectedSignatureIds(),
                header = LanguageText.text("ui.tap.class.open"),
                onToggle = { id, on ->
                    vm.updateFilter { current -> current.toggleSignaturePick(id, on) }
                },
            )
    }
}
