/*
 * Shows one muted hint line, using the model's hint when it is non-null and a localized fallback
 * otherwise.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText
import app.veltaza.domain.SitPathPlot

@Composable
fun ColumnScope.EmptyHintSection(
    model: SitPathPlot.Model,
    farCraft: @Composable () -> Unit,
) {
    Text(
        text = model.emptyHint ?: LanguageText.text("ui.turn.tag.detections.gps"),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // The caller's content comes after the hint in the same column, so it always appears below the
    // text.
    farCraft()
}
