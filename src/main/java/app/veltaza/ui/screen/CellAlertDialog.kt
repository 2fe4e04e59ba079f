package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.CellCopy
import app.veltaza.domain.CellWatch
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.NoticeBody

/**
 * The cell-watch dialog: the open episode the cell watch shows (a new cell at a learned place, or
 * a drop to 2G or 3G) while the watch is on, with its sentence, why it may happen and the cell's
 * facts. "Learn this cell" keeps the cell as the place's own; dismissing holds the warning.
 */
@Composable
fun CellAlertDialog(vm: VeltazaViewModel) {
    val ui by vm.ui.collectAsStateWithLifecycle()
    val book by vm.cellBook.collectAsStateWithLifecycle()
    if (!ui.settings.cellWatch) return
    val episode = CellWatch.showing(book) ?: return
    val dismiss = { vm.app.cells.dismiss(episode.id, System.currentTimeMillis()) }
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text(CellCopy.sentence(episode.kind)) },
        text = { NoticeBody(prose = CellCopy.body(episode.kind), details = CellCopy.details(episode)) },
        confirmButton = {
            Column(horizontalAlignment = Alignment.End) {
                TextButton(onClick = { vm.app.cells.learn(episode.id, System.currentTimeMillis()) }) { Text(LanguageText.text("cell.learn")) }
                TextButton(onClick = dismiss) { Text(LanguageText.text("ui.ok")) }
            }
        },
    )
}
