package app.veltaza.ui.component

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable

/** The app's on/off switch at the end of a settings or filter row. */
@Composable
fun VeltazaSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean,
) {
    Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
}

/**
 * An enabled [VeltazaSwitch]. With [onCheckedChange] last, it can also be written as a trailing
 * lambda: `VeltazaSwitch(on) { checked -> ... }`.
 */
@Composable
fun VeltazaSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    VeltazaSwitch(checked, onCheckedChange, enabled = true)
}
