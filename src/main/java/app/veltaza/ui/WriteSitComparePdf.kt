/*
 * Writes a comparison debrief and its main and extra tile lists to a PDF file, using a view-model
 * progress reporter built from two stage labels.
 */
package app.veltaza.ui

import app.veltaza.data.DebriefPdf
import app.veltaza.data.PathTiles
import app.veltaza.domain.DebriefDoc
import java.io.File

internal suspend fun writeSitComparePdf(
    doc: DebriefDoc,
    file: File,
    tiles: List<PathTiles.Tile>,
    extraTiles: List<List<PathTiles.Tile>>,
    model: VeltazaViewModel,
    laying: String,
    writing: String,
) {
    DebriefPdf.write(
        doc, file, tiles, extraTiles,
        model.reportPdf(0.38f, 0.6f, laying, writing),
    )
}
