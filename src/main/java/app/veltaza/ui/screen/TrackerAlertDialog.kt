package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.domain.CellWatch
import app.veltaza.domain.TrackerCopy
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.NoticeBody

/** Surfaces the current tracker notice as a dialog. "Show on map" opens that finding;
 *  "Dismiss" (or dismissing the dialog) steps past it. Yields to other notices — GNSS,
 *  trusted identities, cell-tower anomaly — so those retain their own prominence.
 *
 *  The street names go through as data and [TrackerCopy] composes them into the prose. */
@Composable
fun TrackerAlertDialog(vm: VeltazaViewModel) {
    // Every flow is collected before the early returns, so a change in any of them recomposes this
    // and can bring the dialog back.
    val ui by vm.ui.collectAsStateWithLifecycle()
    val gnss by vm.gnssNotice.collectAsStateWithLifecycle()
    val trusted by vm.trustedNotice.collectAsStateWithLifecycle()
    val cellBook by vm.cellBook.collectAsStateWithLifecycle()
    val notice by vm.trackerNotice.collectAsStateWithLifecycle()
    val streets by vm.placeStreetNames.collectAsStateWithLifecycle()
    val n = notice ?: return
    // A GNSS notice yields only while its dialog is showing; otherwise the tracker dialog still
    // appears.
    if (gnss?.showDialog == true) return
    // Any trusted-identity notice takes precedence, whatever its state.
    if (trusted != null) return
    // Any cell-tower anomaly is shown by the cell-watch dialog — yield to it.
    if (ui.settings.cellWatch && CellWatch.showing(cellBook) != null) return

    // Demo mode shapes both the street names and the details text.
    val demo = ui.settings.demoMode
    AlertDialog(
        onDismissRequest = { vm.dismissTracker() },
        title = { Text(TrackerCopy.title(n)) },
        text = { NoticeBody(prose = TrackerCopy.prose(n, TrackerCopy.streets(n, streets, demo)), details = TrackerCopy.details(n, demo)) },
        confirmButton = {
            Column(horizontalAlignment = Alignment.End) {
                TextButton(onClick = { vm.openTracker(n) }) { Text("Show on map") }
                // Same action as dismissing the dialog, so both step past this notice.
                TextButton(onClick = { vm.dismissTracker() }) { Text("Dismiss") }
            }
        },
    )
}
