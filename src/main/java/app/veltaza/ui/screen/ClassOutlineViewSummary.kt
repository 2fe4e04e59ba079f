/*
 * Renders one muted label line that sums up the live list: the number of sightings, then the
 * unmatched count, then the multi count.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.veltaza.domain.LanguageText
import app.veltaza.domain.Sighting

internal class ClassOutlineViewSummary(
    private val devices: List<Sighting>,
    private val unmatched: Int,
    private val multi: Int,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Three localized parts are joined by " · ", each with its own n. For example, 12 devices,
        // 3 unmatched and 1 multi fill n with 12, 3 and 1 in that order.
        val summary: String = LanguageText.text("live.summary.radios", mapOf("n" to devices.size.toString())) + " \u00b7 " +
                LanguageText.text("live.summary.unmatched", mapOf("n" to unmatched.toString())) + " \u00b7 " +
                LanguageText.text("live.summary.multi", mapOf("n" to multi.toString()))
        Text(
            text = summary,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
