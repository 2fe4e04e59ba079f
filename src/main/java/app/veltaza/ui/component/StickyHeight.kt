package app.veltaza.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * Column that never shrinks below the tallest height it has rendered for a given key — a
 * `heightIn(min = latchedHeight)` floor that only ratchets upward.
 *
 * When the content swaps between differently sized states, the card keeps its high-water mark, so
 * a following short message renders inside the same slot instead of pulling the layout below it up.
 *
 * [latchKey] identifies the logical screen/content; the latch resets to 0 whenever it changes so
 * fresh content starts from its natural height.
 */
@Composable
fun StickyHeight(
    latchKey: Any,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Keyed on latchKey, so a new key drops the old high-water mark and starts again at 0. Kept in
    // pixels because onSizeChanged reports pixels.
    val latchHeightPx = remember(latchKey) { mutableIntStateOf(0) }
    // Reading the state here means a raised latch recomposes with the new floor. A latch of 0 sets
    // no floor.
    val target = with(LocalDensity.current) { latchHeightPx.intValue.toDp() }

    // The size onSizeChanged reports already includes the heightIn floor, so it never falls below
    // the latch. A taller size raises the floor on the next recomposition.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = target)
                // Only ever raise the latched height; smaller measurements are ignored.
                .onSizeChanged { size ->
                    if (size.height > latchHeightPx.intValue) latchHeightPx.intValue = size.height
                },
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            content()
        }
    }
}

// Caption whose height stays fixed across its possible texts: every variant is laid out invisibly
// in the same box, so the box is as tall as the tallest one, and the visible text is drawn on top.
@Composable
fun StableCaption(
    text: String,
    vararg variants: String,
    modifier: Modifier = Modifier,
) {
    val bodySmall = MaterialTheme.typography.bodySmall
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    // text is reserved too, so the box fits it even when it is not among the variants. distinct
    // drops repeated strings.
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        (variants.toList() + text).distinct().forEach { reserved ->
            Text(
                text = reserved,
                modifier = Modifier.fillMaxWidth(),
                color = Color.Transparent,
                style = bodySmall,
            )
        }
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            color = color,
            style = bodySmall,
        )
    }
}
