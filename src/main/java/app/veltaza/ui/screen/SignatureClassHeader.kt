package app.veltaza.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.veltaza.domain.Palette
import app.veltaza.domain.SignatureClass
import app.veltaza.ui.RadioClassBadge

/**
 * A class's header in the signature list sorted by class: its badge in the colour of [colorIndex],
 * its name and how many signatures it holds, with "▾" when [expanded] and "▸" when closed.
 */
@Composable
internal fun SignatureClassHeader(
    kind: SignatureClass,
    count: Int,
    colorIndex: Int,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioClassBadge(kind, Color(Palette.color(colorIndex)), compact = true)
        Spacer(Modifier.width(10.dp))
        Text(kind.label(), style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
        Text(
            (if (expanded) "▾  " else "▸  ") + count,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
