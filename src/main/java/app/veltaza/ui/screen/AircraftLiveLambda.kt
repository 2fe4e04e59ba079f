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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/**
 * Row content for a live aircraft. It shows a title, a line about the earlier sighting when there
 * is one, an open hint and a trailing arrow. Times are formatted in the given zone.
 */
internal class AircraftLiveLambda(
    private val live: app.veltaza.domain.AircraftHistory.Live,
    private val zone: java.time.ZoneId
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // This content has no scope argument, so its flags sit in the two low bits. It is skipped
        // only when (p2 and 3) equals 2 and the composer allows skipping.
        if (p2 and 3 xor 2 != 0 || !p1.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    171419783,
                    p2,
                    -1,
                    "app.veltaza.ui.screen.DeviceDetailScreen.<anonymous>.<anonymous>.<anonymous> (DeviceDetailScreen.kt:304)"
                )
            }
            // The padding sits on the row itself, so the text and the arrow share the same inset.
            val modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)
            val alignment = Alignment.CenterVertically
            val arrangement = Arrangement.Start
            Row(
                modifier = modifier,
                horizontalArrangement = arrangement,
                verticalAlignment = alignment
            ) {
                // A weight of 1 gives the text column all the width the icon does not use. This
                // keeps the arrow at the end of the row however long the text is.
                val weighted = Modifier.weight(1.0f)
                val start = Alignment.Start
                Column(
                    modifier = weighted,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = start
                ) {
                    // With no earlier sighting, the title uses the first-seen text. Otherwise it
                    // uses aircraftDaysLine(live.days).
                    val title =
                        if (live.earlier == null) {
                            app.veltaza.domain.LanguageText.text("device.aircraft.first")
                        } else {
                            aircraftDaysLine(live.days)
                        }
                    val weight = FontWeight.SemiBold
                    val titleStyle = MaterialTheme.typography.titleSmall
                    Text(
                        text = title,
                        modifier = null,
                        color = Color.Unspecified,
                        fontSize = TextUnit.Unspecified,
                        fontStyle = null,
                        fontWeight = weight,
                        fontFamily = null,
                        letterSpacing = TextUnit.Unspecified,
                        textDecoration = null,
                        textAlign = null,
                        lineHeight = TextUnit.Unspecified,
                        overflow = 0,
                        softWrap = false,
                        maxLines = 0,
                        minLines = 0,
                        onTextLayout = null,
                        style = titleStyle,
                        composer = p1,
                        changed = 196608,
                        mask0 = 0,
                        mask1 = 65502
                    )
                    // This group wraps the line that appears only when live.earlier exists.
                    // Toggling that line then leaves the slots of the open hint and the icon
                    // unchanged.
                    p1.startReplaceGroup(-1732650578)
                    if (live.earlier != null) {
                        // The "when" entry fills the matching placeholder in the localized text,
                        // formatted by aircraftWhen in the given zone.
                        val before = app.veltaza.domain.LanguageText.text(
                            "device.aircraft.before",
                            mapOf("when" to aircraftWhen(live.earlier, zone))
                        )
                        val color = MaterialTheme.colorScheme.onSurfaceVariant
                        val style = MaterialTheme.typography.bodySmall
                        Text(
                            text = before,
                            modifier = null,
                            color = color,
                            fontSize = TextUnit.Unspecified,
                            fontStyle = null,
                            fontWeight = null,
                            fontFamily = null,
                            letterSpacing = TextUnit.Unspecified,
                            textDecoration = null,
                            textAlign = null,
                            lineHeight = TextUnit.Unspecified,
                            overflow = 0,
                            softWrap = false,
                            maxLines = 0,
                            minLines = 0,
                            onTextLayout = null,
                            style = style,
                            composer = p1,
                            changed = 0,
                            mask0 = 0,
                            mask1 = 65530
                        )
                    }
                    p1.endReplaceGroup()
                    // The open hint is drawn on every composition, whether or not there is an
                    // earlier sighting.
                    val open = app.veltaza.domain.LanguageText.text("device.aircraft.open")
                    val color = MaterialTheme.colorScheme.onSurfaceVariant
                    val style = MaterialTheme.typography.bodySmall
                    Text(
                        text = open,
                        modifier = null,
                        color = color,
                        fontSize = TextUnit.Unspecified,
                        fontStyle = null,
                        fontWeight = null,
                        fontFamily = null,
                        letterSpacing = TextUnit.Unspecified,
                        textDecoration = null,
                        textAlign = null,
                        lineHeight = TextUnit.Unspecified,
                        overflow = 0,
                        softWrap = false,
                        maxLines = 0,
                        minLines = 0,
                        onTextLayout = null,
                        style = style,
                        composer = p1,
                        changed = 0,
                        mask0 = 0,
                        mask1 = 65530
                    )
                }
                val icon = Icons.AutoMirrored.Filled.KeyboardArrowRight
                val color = MaterialTheme.colorScheme.onSurfaceVariant
                // A null content description marks the arrow as decorative for accessibility. The
                // text in the row carries the meaning.
                Icon(
                    icon,
                    null,
                    Modifier,
                    color,
                    composer = p1,
                    changed = 48,
                    mask0 = 4
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When skipped, the row from the last composition stays as it was.
            p1.skipToGroupEnd()
        }
    }
}
