/*
 * Draws a hexagon outline with a filled dot at its centre. The description defaults to text from
 * LanguageText.
 */
package app.veltaza.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.veltaza.domain.LanguageText
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** A small six-sided outline with a dot at its centre. */
@Composable
fun DecodeGlyph(
    color: Color,
    modifier: Modifier = Modifier,
    size: Dp = 12.dp,
    contentDescription: String = LanguageText.text("ui.decode.fields"),
) {
    // The size modifier makes the canvas a square, and the semantics block attaches the
    // description for accessibility services.
    Canvas(
        modifier
            .size(size)
            .semantics { this.contentDescription = contentDescription },
    ) {
        val stroke = 1.35f.dp.toPx()
        // Vertices sit 0.8 px inside the edge, and minDimension keeps them inside a non-square
        // canvas.
        val radius = this.size.minDimension / 2f - 0.8f
        val center = Offset(this.size.width / 2f, this.size.height / 2f)
        val fruit = Path()
        repeat(6) { index ->
            val angle = (-PI / 2 + index * PI / 3).toFloat()
            val point = Offset(
                center.x + cos(angle) * radius,
                center.y + sin(angle) * radius,
            )
            if (index == 0) fruit.moveTo(point.x, point.y) else fruit.lineTo(point.x, point.y)
        }
        fruit.close()
        drawPath(
            path = fruit,
            color = color,
            style = Stroke(width = stroke, cap = StrokeCap.Round),
        )
        // The dot radius is 22% of the hexagon radius. For example, 12 dp at 2x density gives a
        // radius of 11.2 px and a dot of about 2.5 px.
        drawCircle(color, radius * 0.22f, center)
    }
}
