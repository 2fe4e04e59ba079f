/*
 * Renders the fine-grained filter controls inside a column: an RSSI slider, two query text fields
 * and a pair of AND/OR logic chips. The filter parameter supplies what is shown, and every control
 * writes back through vm.updateFilter with a modified copy of the current FilterState. The slider
 * keeps its own int state and a dragging flag, so the view model gets one update per drag instead
 * of one per movement.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import app.veltaza.domain.FilterLogic
import app.veltaza.domain.FilterState
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaFilterChip
import app.veltaza.ui.component.VeltazaSlider

@Composable
internal fun ColumnScope.FineSectionContent(
    filter: FilterState,
    vm: VeltazaViewModel,
) {
    // Local copy of the RSSI threshold; the filter is only updated when dragging ends
    val rssiSliderMirror =
        remember { mutableIntStateOf(filter.rssiMin) }
    // True from the first onValueChange until onValueChangeFinished, so an incoming rssiMin cannot
    // snap the thumb back in the middle of a drag.
    val rssiMirrored =
        remember {
            mutableStateOf(value = false)
        }

    // Follow external changes of the filter while the slider is not being dragged
    LaunchedEffect(key1 = filter.rssiMin) {
        if (!rssiMirrored.value) {
            rssiSliderMirror.intValue = filter.rssiMin
        }
    }

    // Reads the mirror rather than filter.rssiMin, so the shown number follows the thumb live
    // before the filter changes.
    Text(
        text = LanguageText.text(
            key = "filters.rssi",
            values = mapOf("n" to rssiSliderMirror.intValue.toString()),
        ),
        style = MaterialTheme.typography.labelLarge,
    )
    // toInt truncates toward zero, so -57.8 becomes -57. The flag is cleared only after the filter
    // write, so the effect that fires on the new rssiMin copies back the same value.
    VeltazaSlider(
        value = rssiSliderMirror.intValue.toFloat(),
        onValueChange = {
            rssiMirrored.value = true
            rssiSliderMirror.intValue = it.toInt()
        },
        onValueChangeFinished = {
            vm.updateFilter { it.copy(rssiMin = rssiSliderMirror.intValue) }
            rssiMirrored.value = false
        },
        valueRange = -100f..-30f,
    )
    // Each text change replaces nameQuery in a fresh copy of the filter.
    FilterQueryField(
        initialText = filter.nameQuery,
        onTextChange = { value -> vm.updateFilter { it.copy(nameQuery = value) } },
        label = LanguageText.text("ui.name.mac.contains"),
    )
    FilterQueryField(
        initialText = filter.ouiQuery,
        onTextChange = { value -> vm.updateFilter { it.copy(ouiQuery = value) } },
        label = LanguageText.text("ui.vendor.contains"),
    )
    Text(
        text = LanguageText.text("ui.name.vendor.signal.class"),
        style = MaterialTheme.typography.labelLarge,
    )
    Text(
        text = LanguageText.text("ui.means.all.these.match"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // A chip is shown selected only when logic equals its value, and clicking a chip writes that
    // value even if it is already set.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        VeltazaFilterChip(
            selected = filter.logic == FilterLogic.AND,
            onClick = { vm.updateFilter { it.copy(logic = FilterLogic.AND) } },
            label = { Text(FilterLogic.AND.name) },
        )
        VeltazaFilterChip(
            selected = filter.logic == FilterLogic.OR,
            onClick = { vm.updateFilter { it.copy(logic = FilterLogic.OR) } },
            label = { Text(FilterLogic.OR.name) },
        )
    }
}
