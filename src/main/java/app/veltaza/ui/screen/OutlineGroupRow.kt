package app.veltaza.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.veltaza.ui.component.DecodeGlyph

/**
 * A group row of the By class outline (a class, or a signature under it): the class glyph or a
 * colour dot, the title with an optional subtitle, the decoder mark, the radio count and a
 * chevron; tapping it opens or closes the group. An [empty] group is drawn dimmed.
 */
@Composable
fun OutlineGroupRow(
    title: String,
    count: Int,
    subtitle: String? = null,
    dot: Color,
    expanded: Boolean,
    hasChevron: Boolean,
    empty: Boolean = false,
    icon: ImageVector? = null,
    decoder: Boolean = false,
    onTap: () -> Unit,
    rssi: Int? = null,
) {
    val ink = if (empty) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onTap).padding(horizontal = 8.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) Icon(icon, null, Modifier.size(18.dp), tint = dot) else Box(Modifier.size(10.dp).background(dot, CircleShape))
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = ink, fontWeight = FontWeight.Medium)
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        if (decoder) DecodeGlyph(dot, Modifier.padding(end = 6.dp))
        rssi?.let { Text("$it dBm", fontFamily = FontFamily.Monospace, modifier = Modifier.padding(end = 6.dp)) }
        Text("$count", fontFamily = FontFamily.Monospace, color = ink)
        if (hasChevron) Icon(if (expanded) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore, null, tint = ink)
    }
}
