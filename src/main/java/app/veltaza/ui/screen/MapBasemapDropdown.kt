/*
 * Fills an exposed dropdown box with a field that shows the current basemap's label, and a menu of
 * basemap choices. Whether the menu is open is read from isOpen, but dismissing it writes false
 * into mapMenu, which MapMenuItems also receives.
 */
package app.veltaza.ui.screen

import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaDropdownField

@Suppress("LongMethod", "UnusedPrivateProperty")
private class MapBasemapDropdown(
    private val settings: AppSettings,
    private val isOpen: Boolean,
    private val mapsOn: Boolean,
    private val mapMenu: MutableState<Boolean>,
    private val vm: VeltazaViewModel,
) : @Composable ExposedDropdownMenuBoxScope.() -> Unit {
    @Composable
    override fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // ExposedDropdownMenu is a member of the box scope, so it can only be called with the
        // scope as receiver.
        with(scope) {
            // enabled = mapsOn disables only the field; the menu below opens on isOpen alone.
            VeltazaDropdownField(
                label = LanguageText.text("settings.map.choice"),
                value = LanguageText.text(settings.mapBasemap.labelKey),
                expanded = isOpen,
                enabled = mapsOn,
            )
            ExposedDropdownMenu(
                expanded = isOpen,
                onDismissRequest = { mapMenu.value = false },
            ) {
                MapMenuItems(settings = settings, mapMenu = mapMenu, vm = vm)
            }
        }
    }
}
