package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.veltaza.domain.LanguageText

/**
 * Back icon; the label comes from LanguageText so screen readers announce it in the user's
 * language, and the AutoMirrored icon flips in right-to-left layouts.
 */
internal val aircraftReportPageLambda1: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = LanguageText.text("chrome.back")
    )
}

/**
 * Row content for a tappable entry: the label fills the width and the arrow sits at the end.
 */
internal val aircraftReportPageLambda2: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) is only available inside RowScope; it makes the label take the leftover width
        // and push the arrow to the end.
        Text(
            LanguageText.text("device.aircraft.live"),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.weight(1f)
        )
        // Decorative only: contentDescription is null because the label already names the entry.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
