package app.veltaza.ui

import app.veltaza.data.DebriefPdf
import app.veltaza.data.PathTiles
import app.veltaza.domain.DebriefDoc
import java.io.File

/**
 * Writes the debrief PDF with the main tiles and any extra tile groups, reporting progress
 * through {@code reportPdf}.
 */
class DebriefPdfWriter(
    private val doc: DebriefDoc,
    private val file: File,
    private val tiles: List<PathTiles.Tile>,
    private val extraTiles: List<List<PathTiles.Tile>>,
    private val model: VeltazaViewModel,
    private val laying: String,
    private val writing: String,
) {
    suspend fun write() {
        // reportPdf builds the progress callback from 0.38 and 0.60 and both phase labels.
        // Plain-text progress uses its own mapping.
        DebriefPdf.write(doc, file, tiles, extraTiles, model.reportPdf(0.38f, 0.60f, laying, writing))
    }
}
