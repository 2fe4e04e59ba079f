package app.veltaza.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import app.veltaza.domain.LanguageText

/**
 * The live tour: a card under the scan-controls button ([TourTargets.scanControls]) that says how
 * Live looks. "Open it" opens the display sheet; either answer ends the tour, which is then not
 * offered again until its revision rises or Settings asks for it.
 */
@Composable
fun LiveTour(targets: TourTargets, vm: VeltazaViewModel) {
    val at = targets.scanControls
    Popup(alignment = Alignment.TopEnd, offset = IntOffset(0, at.bottom.toInt())) {
        Surface(
            modifier = Modifier.padding(12.dp).widthIn(max = 320.dp),
            shape = MaterialTheme.shapes.large,
            color = MaterialTheme.colorScheme.secondaryContainer,
            shadowElevation = 6.dp,
        ) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(LanguageText.text("ui.how.live.looks"), style = MaterialTheme.typography.titleMedium)
                Text(LanguageText.text("ui.radar.list.timeline.hybrid"))
                Text(LanguageText.text("ui.pause.filters.signatures.reports"), style = MaterialTheme.typography.bodySmall)
                Row(Modifier.align(Alignment.End)) {
                    TextButton(onClick = vm::finishLiveTour) { Text(LanguageText.text("ui.skip.label")) }
                    TextButton(onClick = {
                        vm.setScanControlsExpanded(true)
                        vm.finishLiveTour()
                    }) { Text(LanguageText.text("ui.open.label")) }
                }
            }
        }
    }
}
