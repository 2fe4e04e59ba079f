/*
 * Composables that draw the report pages under the reports tab: the path report's detail, fallback
 * and unavailable cards, one small map per aircraft, the places report and the signature
 * candidates card. The path pieces all read one SitPathPlot.Model. The detail and fallback cards
 * take the aircraft list as a composable slot, so the caller builds it once and hands it to
 * whichever card shows. Taps are not handled here; radio ids and device keys go out through the
 * callback parameters. Demo mode replaces names with "masked", and in the places report it shows a
 * notice instead of the map.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.veltaza.data.PathTiles
import app.veltaza.domain.AppSettings
import app.veltaza.domain.Geo
import app.veltaza.domain.LanguageText
import app.veltaza.domain.PathCameras
import app.veltaza.domain.PlaceReport
import app.veltaza.domain.SignatureCandidate
import app.veltaza.domain.SitPathPlot
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.component.SitPathCanvas
import app.veltaza.ui.component.VeltazaActionButton
import java.time.ZoneId

/** An aircraft as the aircraft report hands it on: its remote ID. */
typealias AircraftGroup = String

/**
 * The path report's card under the map: how long and how fast the sit went, the radios heard with
 * a place (a tap opens one), the cameras along the path ([cameras], null without a tally), then
 * the aircraft heard on the path.
 */
@Composable
fun ColumnScope.ReportsPathDetailContent(
    m: SitPathPlot.Model,
    cameras: PathCameras.Tally?,
    farCrafts: @Composable () -> Unit,
    settings: AppSettings,
    onOpenPathRadio: (String) -> Unit,
) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    // The average speed is multiplied by 3600 and formatted as a distance with "/h" appended, so
    // an average of 2 per second shows the distance text of 7200 followed by "/h".
    Text("${m.duration} · ${Geo.distanceText(m.averageSpeed * 3600.0)}/h", style = MaterialTheme.typography.bodySmall, color = muted)
    // The camera line appears only for a non-null tally with at least one count; a null tally and
    // an empty count list both leave it out.
    cameras?.counts?.takeIf { it.isNotEmpty() }?.let { counts ->
        Text(counts.joinToString(" · ") { "${LanguageText.text(it.labelKey)} ${it.near}" }, style = MaterialTheme.typography.bodySmall, color = muted)
    }
    m.dots.forEach { dot ->
        Row(
            Modifier.fillMaxWidth().clickable { onOpenPathRadio(dot.id) }.padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Red when the dot has any extra attention above zero, amber otherwise.
            Box(Modifier.size(10.dp).background(if (dot.extraAttention > 0) Color(0xFFDC2626) else Color(0xFFF59E0B), CircleShape))
            Column(Modifier.weight(1f)) {
                // Each blank field falls through to the next: label, then MAC, then id. Demo mode
                // masks whichever one would show.
                val title = if (settings.demoMode) "masked" else dot.label.ifBlank { dot.mac.ifBlank { dot.id } }
                Text(title, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                val tags = dot.fleetNames.joinToString(", ")
                // Blank parts are dropped before joining, so a time of "12:04" with no fleets
                // shows "12:04" with no trailing separator.
                Text(listOf(dot.time, tags).filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = muted)
            }
        }
    }
    // One muted line per GNSS pin, under the radios.
    m.gnss.forEach { pin -> Text(pin.title(), style = MaterialTheme.typography.bodySmall, color = muted) }
    // The aircraft slot is drawn last, after the radios and GNSS lines.
    farCrafts()
}

/** The path report of a sit without a path of its own: why, then the aircraft heard in it. */
@Composable
fun ColumnScope.ReportsPathFallback(m: SitPathPlot.Model, farCrafts: @Composable () -> Unit) {
    // A null hint draws no text, but the aircraft list is still drawn.
    m.emptyHint?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    farCrafts()
}

/** The path report with nothing to draw: the model's hint, or what to choose. */
@Composable
fun ColumnScope.ReportsPathUnavailable(m: SitPathPlot.Model?) {
    // A null model, or a model whose hint is null, shows the prompt to choose a sit.
    Text(
        m?.emptyHint ?: LanguageText.text("ui.view.path.selected.sit"),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** The aircraft heard on the path: one small map of each, with the tiles of [tiles] at its index. */
@Composable
fun ReportsFarCraftContent(
    m: SitPathPlot.Model,
    settings: AppSettings,
    onOpenPathRadio: (String) -> Unit,
    footer: String?,
    tiles: List<List<PathTiles.Tile>>,
) {
    // Tiles are matched to cards by position. A card with no tile list at its index gets an empty
    // list instead of failing.
    m.aircraftCards.forEachIndexed { i, card ->
        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            Text(if (settings.demoMode) "masked" else card.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            // Each small map is read-only, and it gets the footer only when its card is live.
            SitPathCanvas(
                model = card,
                tiles = tiles.getOrNull(i).orEmpty(),
                height = 220.dp,
                onTapRadio = onOpenPathRadio,
                editable = false,
                footer = if (card.live) footer else null,
                compact = true,
            )
        }
    }
}

/**
 * The places report: the radios heard at two or more places in the last days, each with its
 * places, on a map of the stops; a tap on a row opens the radio.
 */
@Composable
fun PlaceReportPage(ui: VeltazaUi, vm: VeltazaViewModel, onOpenPlaceRadio: (RadioContext) -> Unit) {
    val settings = ui.settings
    val streets by vm.placeStreetNames.collectAsStateWithLifecycle()
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    // Rows are rebuilt only when one of these keys changes. The places snapshot and the current
    // time are read at that moment, so a change in places alone does not refresh the list.
    val rows = remember(ui.devices, ui.fleets, ui.watchlist, streets, settings.demoMode) {
        PlaceReport.rows(
            vm.app.places.snapshot(), ui.devices, ui.fleets, ui.watchlist, System.currentTimeMillis(),
            ZoneId.systemDefault(), settings.demoMode, streets,
        )
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(LanguageText.text("reports.places.blurb"), style = MaterialTheme.typography.bodySmall, color = muted)
        // With place watching off, a notice is shown, but the rows are still built from the stored
        // places.
        if (!settings.placeWatch) {
            Text(LanguageText.text("reports.places.off"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        }
        if (rows.isEmpty()) {
            Text(LanguageText.text("reports.places.empty"), style = MaterialTheme.typography.bodySmall, color = muted)
            // Ends the column early, so an empty report shows neither a map nor rows.
            return@Column
        }
        if (settings.demoMode) {
            Text(LanguageText.text("reports.places.private"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        } else {
            // The map is centred on the newest row. If there is no newest row, no map is drawn.
            PlaceReport.newest(rows)?.let { focus ->
                PlaceStopsMap(
                    PlaceReport.pins(rows), focus.lat, focus.lon, settings.mapBasemap,
                    vm.mapKey(settings.mapBasemap), settings.mapOverlays,
                )
            }
        }
        rows.forEach { row ->
            Column(Modifier.fillMaxWidth().clickable { onOpenPlaceRadio(row.deviceKey) }.padding(vertical = 6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The row's stored colour is converted to an Int and used as a packed colour
                    // value for the dot.
                    Box(Modifier.size(10.dp).background(Color(row.color.toInt()), CircleShape))
                    Text(row.title, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                    // The count is filled into the "n" slot of the translated template.
                    Text(LanguageText.text("reports.places.count", mapOf("n" to row.count.toString())), style = MaterialTheme.typography.bodySmall, color = muted)
                }
                if (row.address.isNotEmpty()) Text(row.address, style = MaterialTheme.typography.bodySmall, color = muted)
                row.visits.forEach { v ->
                    Text(
                        listOf("${v.number}.", v.time, v.name, v.street, v.coord).filter { it.isNotBlank() }.joinToString(" "),
                        style = MaterialTheme.typography.bodySmall, color = muted,
                    )
                }
                // The note line is drawn only when the note is not blank.
                if (row.note.isNotBlank()) Text(row.note, style = MaterialTheme.typography.bodySmall, color = muted)
            }
        }
    }
}

/** The candidates report: opens the search of the log for new signatures, with what it found last. */
@Composable
fun ColumnScope.ReportsCandidatesContent(
    exporting: Boolean,
    onSignatureCandidates: () -> Unit,
    candidates: State<List<SignatureCandidate>>,
) {
    Text(LanguageText.text("ui.search.log.new.signatures"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    // Lists the proposed names from the candidates state, which holds what the last search found.
    candidates.value.forEach { Text(it.proposedName, style = MaterialTheme.typography.bodySmall) }
    // The search button stays disabled while an export is running.
    VeltazaActionButton(onSignatureCandidates, enabled = !exporting) { Text(LanguageText.text("reports.candidates")) }
}
