package app.veltaza.ui.screen

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.LanguageText
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.NoticeBody

/**
 * Pops up the GNSS watch's finding (a mock location, interference) while its notice asks for the
 * dialog. Dismissing it closes the dialog until a new or worse finding; the header keeps its line.
 */
@Composable
fun GnssAlertDialog(vm: VeltazaViewModel) {
    val notice by vm.gnssNotice.collectAsStateWithLifecycle()
    val n = notice?.takeIf { it.showDialog } ?: return
    AlertDialog(
        onDismissRequest = vm::dismissGnss,
        title = { Text(n.title) },
        text = { NoticeBody(prose = n.body, details = n.details) },
        confirmButton = { TextButton(onClick = vm::dismissGnss) { Text(LanguageText.text("ui.ok")) } },
    )
}
