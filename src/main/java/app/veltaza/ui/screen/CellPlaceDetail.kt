/*
 * Shows one learned cell-watch place as a scrolling column. A heading card holds the place's
 * title, its last visit and a Forget button, and below it comes one card per learned cell listing
 * that cell's facts. The composable only draws the place and reports taps. Removing a cell sends
 * that cell's identity key up through onRemoveCell, and Forget goes to onForget, so the caller
 * changes the stored place and this view recomposes.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.veltaza.domain.CellPlace
import app.veltaza.domain.CellPlmn
import app.veltaza.domain.CellWatch
import app.veltaza.domain.LanguageText
import app.veltaza.ui.component.SectionCard
import java.text.SimpleDateFormat
import java.util.Date

/**
 * An opened place of the cell watch: every cell it learned, with its generation, network,
 * operator, area, cell id, signal and camping, each removable, and Forget for the whole place.
 */
@Composable
internal fun CellPlaceDetail(
    place: CellPlace,
    seen: SimpleDateFormat,
    onlineNames: Boolean,
    privacy: Boolean,
    onRemoveCell: (String) -> Unit,
    onForget: () -> Unit,
    modifier: Modifier,
) {
    Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionCard(CellWatch.placeTitle(place, onlineNames, privacy)) {
            // A lastVisitAt of zero or below counts as never visited, so the line is left out
            // rather than formatting the epoch.
            if (place.lastVisitAt > 0) Note("${LanguageText.text("cell.last")} ${seen.format(Date(place.lastVisitAt))}")
            TextButton(onClick = onForget) { Text(LanguageText.text("cell.forget")) }
        }
        place.cells.forEach { cell ->
            val id = cell.identity
            // The card title pairs the generation's band with the network code, separated by a
            // middle dot.
            SectionCard("${id.gen.band()}  ·  ${id.plmn}") {
                // listOfNotNull drops the optional facts. The operator appears only when CellPlmn
                // knows the network, the signal only when one was heard, and camps and camped time
                // only when they are above zero. With privacy on, the cell id reads masked while
                // the area stays shown.
                val facts = listOfNotNull(
                    LanguageText.text("cell.gen") to id.gen.name,
                    LanguageText.text("cell.network") to id.plmn,
                    CellPlmn.operator(id.plmn)?.let { LanguageText.text("cell.operator") to it },
                    LanguageText.text("cell.area") to "${id.area}",
                    LanguageText.text("cell.cell") to (if (privacy) "masked" else "${id.cell}"),
                    cell.signal?.let { LanguageText.text("cell.signal") to "$it dBm" },
                    cell.camps.takeIf { it > 0 }?.let { LanguageText.text("cell.camps") to "$it" },
                    cell.heardAt.takeIf { it > 0 }?.let { LanguageText.text("cell.camped") to seen.format(Date(it)) },
                )
                facts.forEach { (name, value) -> Text("$name  ·  $value") }
                // The removal is addressed by the identity's key rather than by position, so the
                // caller can find the cell within the stored place.
                TextButton(onClick = { onRemoveCell(id.key()) }) { Text(LanguageText.text("cell.remove")) }
            }
        }
    }
}
