package app.veltaza.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import app.veltaza.domain.RssiSample

/**
 * The hunt's signal trend: [samples] as a line in [color], oldest at the left, one even step per
 * sample. The height spans the samples' own range but at least 10 dB, so a steady signal draws
 * nearly flat instead of its jitter filling the box. Fewer than two samples draw nothing.
 */
@Composable
fun Sparkline(samples: List<RssiSample>, color: Color, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        if (samples.size < 2) return@Canvas
        val lo = samples.minOf { it.rssi }
        val hi = samples.maxOf { it.rssi }
        val span = maxOf(hi - lo, 10).toFloat()
        val mid = (hi + lo) / 2f
        val width = 2.dp.toPx()
        // Inset by half the stroke so the line is not clipped at the top and bottom.
        val h = size.height - width
        val stepX = size.width / (samples.size - 1)
        val path = Path()
        samples.forEachIndexed { i, s ->
            val y = width / 2 + h * (0.5f - (s.rssi - mid) / span)
            if (i == 0) path.moveTo(0f, y) else path.lineTo(i * stepX, y)
        }
        drawPath(path, color, style = Stroke(width = width, cap = StrokeCap.Round, join = StrokeJoin.Round))
    }
}
