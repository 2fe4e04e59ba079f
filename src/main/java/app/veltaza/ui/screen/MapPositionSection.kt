/*
 * Renders the map footer position setting as a dropdown inside a column, followed by an
 * explanatory note. The caller owns the open state as two MutableState flags: positionMenu for
 * this dropdown and mapMenu for a sibling menu, and opening this one closes the other. Picking an
 * entry closes the menu. The choice is written back through the view model's updateSettings lambda
 * only if it differs from the current footer. The selected entry is read from the passed-in
 * settings on every composition, so the check mark follows whatever settings the caller supplies.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapFooter
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaDropdownField

internal class MapPositionSection(
    private val positionMenu: MutableState<Boolean>,
    private val mapMenu: MutableState<Boolean>,
    private val settings: AppSettings,
    private val vm: VeltazaViewModel,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        ExposedDropdownMenuBox(
            expanded = positionMenu.value,
            onExpandedChange = {
                positionMenu.value = it
                // Only one of the map menus is open at a time
                if (it) mapMenu.value = false
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            VeltazaDropdownField(
                label = LanguageText.text("settings.map.position"),
                value = LanguageText.text(settings.mapFooter.labelKey),
                expanded = positionMenu.value,
            )
            ExposedDropdownMenu(
                expanded = positionMenu.value,
                onDismissRequest = { positionMenu.value = false },
            ) {
                // Lists every MapFooter value in declaration order, each labelled through its own
                // labelKey.
                MapFooter.entries.forEach { footer ->
                    val selected = footer == settings.mapFooter
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 32.dp)
                            .clickable {
                                positionMenu.value = false
                                // Re-selecting the current footer only closes the menu and skips a
                                // redundant settings update.
                                if (footer != settings.mapFooter) {
                                    vm.updateSettings { it.copy(mapFooter = footer) }
                                }
                            }
                            .padding(horizontal = 12.dp, vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) lets the label fill the remaining row width, which pushes the
                        // check mark to the end.
                        Text(
                            LanguageText.text(footer.labelKey),
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.labelLarge,
                        )
                        if (selected) {
                            // With a null contentDescription, the check is treated as decorative
                            // by accessibility services.
                            Icon(Icons.Outlined.Check, contentDescription = null)
                        }
                    }
                }
            }
        }
        // The about text fills its gps, grid and off placeholders with strings that are themselves
        // resolved through LanguageText, so every part is translated.
        Note(
            LanguageText.text(
                "settings.map.position.about",
                mapOf(
                    "gps" to LanguageText.text("map.position.gps"),
                    "grid" to LanguageText.text("ui.grid"),
                    "off" to LanguageText.text("ui.off.label"),
                ),
            ),
        )
    }
}
