/*
 * Shows a single hint line on the reports screen when the path plot has nothing to draw.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText
import app.veltaza.domain.SitPathPlot

/** The plot model's empty hint, or a default hint when there is none. */
@Composable
internal fun ColumnScope.ReportsEmptyHintSection(model: SitPathPlot.Model?) {
    // If the model is null, or its `emptyHint` is null, the default localized hint is shown
    // instead.
    Text(
        model?.emptyHint ?: LanguageText.text("ui.turn.tag.detections.gps"),
        color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
    )
}
