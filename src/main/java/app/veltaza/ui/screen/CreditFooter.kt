package app.veltaza.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.veltaza.domain.FlockCredit

/**
 * The credit at the foot of the settings list for the mapped data the app shows (the known
 * cameras and place names come from OpenStreetMap); a tap opens its copyright page.
 */
@Composable
internal fun CreditFooter() {
    val links = LocalUriHandler.current
    Text(
        FlockCredit.LINE,
        modifier = Modifier.fillMaxWidth().clickable { runCatching { links.openUri(FlockCredit.URL) } }.padding(vertical = 8.dp),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
}
