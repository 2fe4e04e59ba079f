/*
 * Renders the map footer position picker as a class that acts as a composable function over an
 * exposed dropdown menu box scope. The field shows the current footer's translated label, and the
 * shared boolean state both marks the field expanded and opens the menu. The same state and view
 * model go to PositionMenuContent, which lists the choices and closes the menu.
 */
package app.veltaza.ui.screen

import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaDropdownField

private class PositionDropdown(
    private val settings: AppSettings,
    private val positionMenu: MutableState<Boolean>,
    private val vm: VeltazaViewModel,
) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {
    @Composable
    override fun invoke(scope: ExposedDropdownMenuBoxScope) {
        val label = LanguageText
        val text = label.text("settings.map.position")
        val value = LanguageText.text(settings.mapFooter.labelKey)
        val expanded = positionMenu.value
        scope.VeltazaDropdownField(text, value, expanded)
        val menuExpanded = positionMenu.value
        // Dismissing the menu only closes it and leaves the setting unchanged.
        val onDismissRequest = { positionMenu.value = false }
        scope.ExposedDropdownMenu(
            expanded=menuExpanded,
            onDismissRequest=onDismissRequest,
            content=PositionMenuContent(settings, positionMenu, vm),
        )
    }
}
