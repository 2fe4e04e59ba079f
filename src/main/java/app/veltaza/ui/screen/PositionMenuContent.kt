/*
 * Builds the rows of the map footer menu, one per MapFooter entry in declaration order. Each row
 * shows the entry's translated label and a check icon when it equals the current setting. Tapping
 * a row closes the menu through the shared boolean state and, only for a different choice, asks
 * the view model to store a settings copy holding the new footer.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LanguageText
import app.veltaza.domain.MapFooter
import app.veltaza.ui.VeltazaViewModel

internal class PositionMenuContent(
    private val settings: AppSettings,
    private val positionMenu: MutableState<Boolean>,
    private val vm: VeltazaViewModel,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        for (footer  in  MapFooter.entries) {
            val selected = footer == settings.mapFooter
            val modifier = Modifier.fillMaxWidth().heightIn(min = 32.dp)
            val clickableModifier = modifier.clickable(onClick = {
                positionMenu.value = false
                if (footer != settings.mapFooter) {
                    // updateSettings gets a transform from the old settings to the new ones; copy
                    // keeps every other field as it was.
                    vm.updateSettings({
                        it.copy(mapFooter = footer)
                    })
                }
            })
            Row(
                modifier = clickableModifier.padding(horizontal = 12.dp, vertical = 2.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight of 1 gives the label all remaining width, so the check icon sits at
                // the row's end.
                Text(text=LanguageText.text(footer.labelKey), modifier=Modifier.weight(1.0f), style=MaterialTheme.typography.labelLarge)
                if (selected) {
                    Icon(
                        imageVector=Icons.Outlined.Check,
                        contentDescription=null,
                    )
                }
            }
        }
    }
}
