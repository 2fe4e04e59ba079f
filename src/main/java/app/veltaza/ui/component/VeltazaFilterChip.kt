package app.veltaza.ui.component

import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** A Material filter chip: one choice of a small set (sort order, logic, include/exclude). */
@Composable
fun VeltazaFilterChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    FilterChip(selected = selected, onClick = onClick, label = label, modifier = modifier, enabled = enabled)
}
