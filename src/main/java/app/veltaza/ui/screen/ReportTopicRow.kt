package app.veltaza.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.veltaza.ui.component.SectionCard

/** One report topic in the reports menu: its title and what it gives; a tap opens it. */
@Composable
fun ReportTopicRow(title: String, blurb: String, onClick: () -> Unit) {
    SectionCard(title, Modifier.clickable(onClick = onClick)) {
        Text(blurb, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}
