/*
 * Renders the picked pins in the chosen geographic export format, labelling entries from the
 * watchlist bookmarks and naming the list from the pick, while publishing write progress through
 * the view model.
 */
package app.veltaza.ui

import app.veltaza.domain.ExportPick
import app.veltaza.domain.GeoExport
import app.veltaza.domain.LanguageText
import app.veltaza.domain.LogExportKind
import app.veltaza.domain.LogRadio
import app.veltaza.domain.RadioBookmarks

import kotlinx.coroutines.runBlocking

private class MapExportText(
    private val model: VeltazaViewModel,
    private val pick: ExportPick,
    private val format: GeoExport.Format,
    private val pins: List<LogRadio>,
    private val info: String,
    private val kind: LogExportKind,
) {
    operator fun invoke(): String = GeoExport.render(
        format,
        pins,
        emptyMap(),
        "1.2.5",
        info,
        { n, total ->
            if (total > 0 && (n == total || n % 250 == 0)) runBlocking {
                // Progress fills 0.5 to 0.95 of the bar, so n=500 of total=1000 gives
                // 0.5+0.45*0.5=0.725. It is published only every 250 items and at the last one,
                // and the total>0 check avoids dividing by zero. runBlocking lets the
                // non-suspending callback call publishExport.
                model.publishExport(
                    0.5f + 0.45f * n / total,
                    LanguageText.text(
                        "ui.writing.progress",
                        mapOf("what" to kind.label(), "done" to n.toString(), "total" to total.toString()),
                    ),
                )
            }
        },
        RadioBookmarks.labels(model.app.config.watchlist),
        pick = model.exportListName(pick, "Veltaza"),
    )
}
