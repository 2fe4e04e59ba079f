package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.veltaza.domain.LanguageText
import app.veltaza.domain.SitPathPlot

/**
 * Shows the plot model's empty hint, or a localized fallback when there is none.
 */
internal class ReportsEmptyHintText(
    private val model: SitPathPlot.Model?,
) {
    @Composable
    operator fun invoke(scope: ColumnScope): Unit {
        // Falls back to the localized text both when there is no model and when the model's
        // emptyHint is null.
        Text(
            text = model?.emptyHint ?: LanguageText.text("ui.turn.tag.detections.gps"),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
