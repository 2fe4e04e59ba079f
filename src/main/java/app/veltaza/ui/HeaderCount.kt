package app.veltaza.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import app.veltaza.domain.HeaderTone
import app.veltaza.ui.theme.nightIf

/** Threshold of the title drag that swipes to the neighbouring tab, in pixels. */
const val ContentDragThresholdPx = 96f

/** One count in the shell title's row: a radio's icon, tinted by its state, and how many are heard. */
@Composable
fun HeaderCount(count: Int, icon: ImageVector, label: String, tint: Color) {
    Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = label, tint = tint, modifier = Modifier.size(13.dp))
        Text(count.toString(), color = tint, style = MaterialTheme.typography.labelSmall, fontFamily = FontFamily.Monospace)
    }
}

/**
 * The colour of a header icon for its [tone]: green when healthy, amber for a problem, the muted
 * [ink2] when idle and a faded ink when off; [floorActive] (scanning throttled) draws a healthy
 * radio amber too. Night mode turns each to red.
 */
fun headerTint(tone: HeaderTone, ink2: Color, nightMode: Boolean, floorActive: Boolean = false): Color {
    val color = when (tone) {
        HeaderTone.HEALTHY -> if (floorActive) Color(0xFFFFB020) else Color(0xFF2EAD5B)
        HeaderTone.PROBLEM -> Color(0xFFFFB020)
        HeaderTone.IDLE -> ink2
        HeaderTone.OFF -> ink2.copy(alpha = 0.45f)
    }
    return nightIf(color, nightMode)
}
