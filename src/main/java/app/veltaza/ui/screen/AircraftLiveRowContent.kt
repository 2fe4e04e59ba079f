/*
 * Draws one sighting row for a live aircraft: a bold title, an optional line for the earlier
 * sighting, an open hint, and a right arrow at the end. The instance holds the sighting and the
 * time zone, and calling it during composition emits the row. Whether live.earlier is null decides
 * both the title and whether the middle line appears.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class AircraftLiveRowContent(
    private val live: app.veltaza.domain.AircraftHistory.Live,
    private val zone: java.time.ZoneId
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the text column all the width the icon leaves, so the arrow sits at
            // the row's end.
            Column(modifier = Modifier.weight(1.0f)) {
                // With no earlier sighting the title is the fixed first-sighting text. Otherwise
                // it is the day-count line built from live.days.
                val title =
                    if (live.earlier == null) {
                        app.veltaza.domain.LanguageText.text("device.aircraft.first")
                    } else {
                        aircraftDaysLine(live.days)
                    }
                Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // This repeats the title's null check, so the before line shows only under a
                // day-count title. The zone controls how the earlier time is written.
                if (live.earlier != null) {
                    val before = app.veltaza.domain.LanguageText.text(
                        "device.aircraft.before",
                        mapOf("when" to aircraftWhen(live.earlier, zone))
                    )
                    Text(before, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                // The open hint is drawn whether or not there is an earlier sighting.
                val open = app.veltaza.domain.LanguageText.text("device.aircraft.open")
                Text(open, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            // The arrow has a null content description, so it has no spoken label.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
