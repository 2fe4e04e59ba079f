package app.veltaza.ui.screen

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.NoticeBody

/**
 * The Remote ID swarm notice as a dialog, like the tracker's: the new drones and their makers,
 * with the counts by radio below. "Dismiss" (or dismissing the dialog) closes it while the swarm
 * watch goes on counting.
 */
@Composable
fun SwarmNoticeDialog(vm: VeltazaViewModel) {
    val notice by vm.swarmNotice.collectAsStateWithLifecycle()
    val n = notice?.takeIf { it.showDialog } ?: return
    AlertDialog(
        onDismissRequest = { vm.dismissSwarm() },
        title = { Text(n.title()) },
        text = { NoticeBody(prose = n.body(), details = n.details()) },
        confirmButton = { TextButton(onClick = { vm.dismissSwarm() }) { Text("Dismiss") } },
    )
}

/** A Remote ID craft's emergency as a dialog; "Dismiss" brings the next waiting emergency, if any. */
@Composable
fun EmergencyNoticeDialog(vm: VeltazaViewModel) {
    val notice by vm.emergencyNotice.collectAsStateWithLifecycle()
    val n = notice?.takeIf { it.showDialog } ?: return
    AlertDialog(
        onDismissRequest = { vm.dismissEmergency() },
        title = { Text(n.title()) },
        text = { Text(n.body) },
        confirmButton = { TextButton(onClick = { vm.dismissEmergency() }) { Text("Dismiss") } },
    )
}
