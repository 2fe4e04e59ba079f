package app.veltaza.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.veltaza.domain.Sighting

/**
 * A thin band over the last [window] ms up to [now]: the device's presence spans that reach into
 * it are filled in [color], the rest is the surface-variant track. An open span (no end) runs to
 * now; a span shorter than a dot still shows as one dot wide.
 */
@Composable
fun PresenceTrack(device: Sighting, now: Long, window: Long, color: Color) {
    val track = MaterialTheme.colorScheme.surfaceVariant
    Canvas(Modifier.fillMaxWidth().height(4.dp)) {
        drawRect(track)
        if (window <= 0L) return@Canvas
        val from = now - window
        val dot = 1.dp.toPx()
        for (span in device.presence) {
            val a = maxOf(span.start, from)
            val b = minOf(span.end ?: now, now)
            if (b < a) continue
            val x0 = (a - from).toFloat() / window * size.width
            val x1 = maxOf((b - from).toFloat() / window * size.width, x0 + dot)
            drawRect(color, topLeft = Offset(x0, 0f), size = Size(x1 - x0, size.height))
        }
    }
}
