package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.veltaza.domain.RadioKind
import app.veltaza.ui.RadioKindMark

/** A list row's subtitle line, led by the Bluetooth or Wi-Fi mark of the radio. */
@Composable
fun RadioKindSubtitle(kind: RadioKind, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        RadioKindMark(kind)
        Spacer(Modifier.width(4.dp))
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
