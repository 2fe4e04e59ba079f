/*
 * Draws a hint line and two filter chips that pick the signature list ordering. The sort passed in
 * decides both the hint text and which chip looks selected. A click only writes the new value to
 * vm.signatureListSort, so the change shows once an item built with the new sort is drawn.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.veltaza.domain.LanguageText
import app.veltaza.domain.SignatureListSort
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.VeltazaFilterChip

internal class FleetsSortChipsItem(
    private val sort: SignatureListSort,
    private val vm: VeltazaViewModel,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // With CLASS the hint uses the class key; with any other value, such as NAME, it uses the
        // other key.
        Text(
            text =
                if (sort == SignatureListSort.CLASS) {
                    LanguageText.text("ui.tap.class.open.its")
                } else {
                    LanguageText.text("ui.tap.edit.bookmark.alert")
                },
            modifier = Modifier.padding(bottom = 4.dp),
            style = compactLine(fontSize = 12.sp, lineHeight = 14.sp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The chips sit side by side with 8 dp between them, aligned to the top of the row.
        Row(
            modifier = Modifier.padding(bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Selection is derived, not stored: with sort equal to NAME this chip shows as
            // selected and the CLASS chip does not.
            VeltazaFilterChip(
                selected = sort == SignatureListSort.NAME,
                onClick = { vm.signatureListSort = SignatureListSort.NAME },
                label = { Text(LanguageText.text("ui.name.label")) },
            )
            // Clicking here sets CLASS even when it is already the current value.
            VeltazaFilterChip(
                selected = sort == SignatureListSort.CLASS,
                onClick = { vm.signatureListSort = SignatureListSort.CLASS },
                label = { Text(LanguageText.text("voice.class")) },
            )
        }
    }
}
