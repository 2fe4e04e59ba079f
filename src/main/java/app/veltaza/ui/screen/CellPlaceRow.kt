package app.veltaza.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.CellPlace
import app.veltaza.domain.CellWatch
import app.veltaza.domain.LanguageText
import java.text.SimpleDateFormat
import java.util.Date

/**
 * One place of the cell watch: its name (or masked position), how many cells it knows, its last
 * visit, how far it is and how long it still learns. A tap opens it; Forget asks to drop it.
 */
@Composable
internal fun CellPlaceRow(
    place: CellPlace,
    seen: SimpleDateFormat,
    away: String?,
    left: String?,
    onlineNames: Boolean,
    privacy: Boolean,
    onOpen: () -> Unit,
    onForget: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(CellWatch.placeTitle(place, onlineNames, privacy), style = MaterialTheme.typography.labelLarge)
            val count = if (place.cells.size == 1) LanguageText.text("cell.one")
            else LanguageText.text("cell.count", mapOf("n" to "${place.cells.size}"))
            val last = if (place.lastVisitAt > 0) "${LanguageText.text("cell.last")} ${seen.format(Date(place.lastVisitAt))}" else null
            Note(listOfNotNull(count, last, away).joinToString("  ·  "))
            left?.let { Note(it) }
        }
        TextButton(onClick = onForget) { Text(LanguageText.text("cell.forget")) }
    }
}
