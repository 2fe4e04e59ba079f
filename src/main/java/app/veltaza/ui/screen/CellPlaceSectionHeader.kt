/*
 * Renders one section heading inside a lazy list, with its text taken from bandLabel applied to
 * the section's band. It is drawn in the theme's onSurfaceVariant colour with labelLarge type,
 * with 4 dp of space above and 2 dp below. The item scope goes unused.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.veltaza.domain.CellPlaceSection

internal class CellPlaceSectionHeader(
    private val section: CellPlaceSection,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Text(
            bandLabel(section.band),
            Modifier.padding(top = 4.dp, bottom = 2.dp),
            MaterialTheme.colorScheme.onSurfaceVariant,
            style = androidx.compose.material3.MaterialTheme.typography.labelLarge
        )
    }
}
