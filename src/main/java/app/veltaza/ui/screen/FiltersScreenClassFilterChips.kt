/*
 * Renders the class-filter controls: a hint line, a row of two chips choosing whether the picked
 * classes are shown only or hidden, then the further chips of FiltersScreenClassFilterChipsMore.
 * Chip selection is read from the FilterState passed in. Each tap instead computes new flags
 * inside vm.updateFilter from the state that call hands to the lambda, writing useClassFilter and
 * excludeClasses together.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.veltaza.domain.FilterState
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaFilterChip

internal class FiltersScreenClassFilterChips(
    private val filter: FilterState,
    private val vm: VeltazaViewModel,
) {
    /**
     * As a ColumnScope extension it must be called inside a Column, which stacks the hint, the
     * chip row and the further chips in that order.
     */
    @Composable
    internal operator fun ColumnScope.invoke() {
            Text(
                LanguageText.text("ui.select.show.only.hide"),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                val filterState = filter
                val model = vm
                // The include and exclude conditions differ only in excludeClasses, so at most one
                // chip shows as selected, and neither does when useClassFilter is false.
                val onInclude = filterState.useClassFilter && !filterState.excludeClasses
                // Starting from off, a tap gives (useClassFilter true, excludeClasses false).
                // Starting from exclude mode (true, true), it gives (true, false), so it switches
                // modes without passing through off.
                VeltazaFilterChip(
                    selected = onInclude,
                    onClick = {
                        model.updateFilter { current ->
                            // Tapping the active include chip turns the class filter off
                            current.copy(
                                useClassFilter = !current.useClassFilter || current.excludeClasses,
                                excludeClasses = false,
                            )
                        }
                    },
                    label = { Text(LanguageText.text("ui.show.only")) },
                )
                val onExclude = filterState.useClassFilter && filterState.excludeClasses
                VeltazaFilterChip(
                    selected = onExclude,
                    onClick = {
                        model.updateFilter { current ->
                            // Tapping the active exclude chip turns the class filter off
                            val excl = !(current.useClassFilter && current.excludeClasses)
                            // Starting from off or from include mode, a tap yields (true, true).
                            // Starting from exclude mode, it yields (false, false), so
                            // excludeClasses is reset whenever the filter is switched off.
                            current.copy(
                                useClassFilter = excl,
                                excludeClasses = excl,
                            )
                        }
                    },
                    label = { Text(LanguageText.text("ui.hide.these")) },
                )
            }
            // Dp.Unspecified removes the Material minimum touch-target size for the chips inside,
            // so they are laid out at their own size rather than padded out.
            CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides Dp.Unspecified) {
                FiltersScreenClassFilterChipsMore(filter = filter, vm = vm).invoke()
            }
    }
}
