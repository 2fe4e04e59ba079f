package app.veltaza.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.veltaza.ui.component.DecodeGlyph

/**
 * A group row of the live outline (a class, or a signature within it): the class [icon] or a
 * colour [dot], the [title] with an optional [subtitle], the decoder mark, the loudest [rssi] when
 * given and the radio [count]; a [hasChevron] row shows whether it is [expanded]. A [dimmed] row
 * (a class with no radios) is drawn faint. A tap anywhere calls [onTap].
 */
@Composable
internal fun OutlineGroupRow(
    title: String,
    count: Int,
    subtitle: String? = null,
    dot: Color,
    expanded: Boolean,
    hasChevron: Boolean = false,
    dimmed: Boolean = false,
    icon: ImageVector? = null,
    decoder: Boolean = false,
    onTap: () -> Unit,
    rssi: Int? = null,
) {
    val ink = if (dimmed) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onTap).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (hasChevron) {
            Icon(
                if (expanded) Icons.Filled.KeyboardArrowDown else Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (icon != null) Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = dot)
        else Spacer(Modifier.size(10.dp).background(dot, CircleShape))
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = ink, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            subtitle?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        if (decoder) {
            DecodeGlyph(MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.width(6.dp))
        }
        rssi?.let {
            Text("$it dBm", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.width(6.dp))
        }
        Text(count.toString(), color = ink, style = MaterialTheme.typography.labelLarge)
    }
}
