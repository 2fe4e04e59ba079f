package app.veltaza.ui.screen

import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The read-only field of a settings dropdown: [value] under [label], the chevron following
 * [expanded]. The caller anchors it to the box's menu through [modifier].
 */
@Composable
internal fun ExposedDropdownMenuBoxScope.ExposedDropdownField(
    value: String,
    label: String,
    expanded: Boolean,
    enabled: Boolean,
    modifier: Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = {},
        readOnly = true,
        enabled = enabled,
        singleLine = true,
        label = { Text(label) },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
        modifier = modifier,
    )
}
