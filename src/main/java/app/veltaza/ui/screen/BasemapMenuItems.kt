/*
 * Builds the rows of the basemap dropdown: for each basemap marked for the picker, one clickable
 * row shows its translated label, an optional joined subtitle, a key mark and a check on the
 * current one. The object is called as the menu's content with a column scope, composer and change
 * flags. The current basemap comes from the settings object captured at construction. Taps write
 * false into the shared menu-open state and hand a new choice to the view model, which owns the
 * change.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.veltaza.domain.LanguageText

/**
 * Basemap picker rows for the map dropdown in the settings screen.
 */
private class BasemapMenuItems(
    private val settings: app.veltaza.domain.AppSettings,
    private val menuOpen: MutableState<Boolean>,
    private val vm: app.veltaza.ui.VeltazaViewModel,
) : (ColumnScope, androidx.compose.runtime.Composer, Int) -> Unit {

    @Composable
    override operator fun invoke(exposedDropdownMenu: ColumnScope, composer: androidx.compose.runtime.Composer, changed: Int) {
        // Entries come out in enum declaration order. Any entry whose inPicker is false never gets
        // a row.
        for (basemap in app.veltaza.domain.MapBasemap.entries.filter { it.inPicker }) {
            // The comparison uses the captured settings, so the check moves only when a new
            // instance is built with newer settings.
            val isSelected = basemap == settings.mapBasemap
            // An empty key list, or translations that join to blank text, give null. Two keys
            // translating to "A" and "B" give "A · B". Null also selects the tighter 2 dp vertical
            // padding below.
            val subtitle = basemap.subtitleKeys.joinToString(" · ") { LanguageText.text(it) }.ifBlank { null }
            Row (
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 32.dp)
                    .clickable {
                        // The menu closes on every tap, including a tap on the current basemap.
                        menuOpen.value = false
                        // Re-picking the selected basemap only closes the menu and skips the view
                        // model call.
                        if (basemap != settings.mapBasemap) vm.selectMap(basemap)
                    }
                    .padding(horizontal = 12.dp, vertical = if (subtitle == null) 2.dp else 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight lets the text column take the spare width, so the key mark and check
                // sit at the row's end.
                Column (
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The label names the style; a muted subtitle joins the
                    // basemap's subtitle notes. A trailing mark flags styles
                    // that need a key.
                    Text(
                        text = LanguageText.text(basemap.labelKey),
                        style = MaterialTheme.typography.labelLarge,
                    )
                    if (subtitle != null) {
                        Text(
                            text = subtitle,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                if (basemap.needsKey) {
                    Text(
                        text = LanguageText.text("map.key.mark"),
                        modifier = Modifier.padding(start = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The check icon has no content description.
                if (isSelected) {
                    Icon(imageVector = Icons.Outlined.Check, contentDescription = null)
                }
            }
        }
    }
}
