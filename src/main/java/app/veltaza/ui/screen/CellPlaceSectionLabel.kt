/*
 * Renders the band label of one captured section as a lazy-list item, using the theme's
 * onSurfaceVariant colour and labelLarge style.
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

/** Header text above each section of the roll. */
private class CellPlaceSectionLabel(
    private val section: CellPlaceSection,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // bandLabel turns section.band into the text. The modifier adds 4 dp of space above the
        // label and 2 dp below it.
        Text(
                bandLabel(section.band),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
            )
    }
}
