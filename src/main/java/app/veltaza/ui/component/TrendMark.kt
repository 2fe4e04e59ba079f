package app.veltaza.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.KeyboardDoubleArrowDown
import androidx.compose.material.icons.filled.KeyboardDoubleArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.RssiTrend

/**
 * A small arrow for a row's signal trend: double arrows for a fast rise or fall, single for a
 * slow one, level for flat. An unknown trend draws nothing. It is decoration beside the reading,
 * so it has no description of its own.
 */
@Composable
fun TrendMark(trend: RssiTrend) {
    val icon = when (trend) {
        RssiTrend.UP_FAST -> Icons.Filled.KeyboardDoubleArrowUp
        RssiTrend.UP -> Icons.Filled.ArrowUpward
        RssiTrend.FLAT -> Icons.AutoMirrored.Filled.ArrowForward
        RssiTrend.DOWN -> Icons.Filled.ArrowDownward
        RssiTrend.DOWN_FAST -> Icons.Filled.KeyboardDoubleArrowDown
        RssiTrend.UNKNOWN -> return
    }
    Icon(
        icon,
        contentDescription = null,
        modifier = Modifier.size(14.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
