package app.veltaza.data

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import app.veltaza.domain.DebriefDoc
import app.veltaza.domain.LanguageText
import app.veltaza.domain.SitPathPlot
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

/**
 * Writes a [DebriefDoc] as an A4 PDF through Android's [PdfDocument]: a title block, the meta
 * lines and disclaimer, a map page for each path figure (its tiles under the path and the radios
 * as dots), then the sections and the takeaway.
 */
object DebriefPdf {
    private const val W = 595
    private const val H = 842
    private const val MARGIN = 40f
    private const val LINE = 13f

    /** A plot coordinate 0..1 across [plot] from the left. */
    fun plotX(plot: RectF, v: Float): Float = plot.left + v * plot.width()

    /** A plot coordinate 0..1 down [plot] from the top. */
    fun plotY(plot: RectF, v: Float): Float = plot.top + v * plot.height()

    /**
     * Lays the document out ([progress] false, 0..1 over the pages) and writes it to [file]
     * ([progress] true, then 1).
     */
    suspend fun write(
        doc: DebriefDoc,
        file: File,
        tiles: List<PathTiles.Tile>,
        extraTiles: List<List<PathTiles.Tile>>,
        progress: suspend (Boolean, Float) -> Unit,
    ) {
        val pdf = PdfDocument()
        try {
            val pages = Pages(pdf)
            val text = Paint().apply { color = Color.BLACK; textSize = 9f; isAntiAlias = true }
            val bold = Paint(text).apply { isFakeBoldText = true; textSize = 11f }
            val title = Paint(text).apply { isFakeBoldText = true; textSize = 18f }
            pages.line(doc.pdfKicker, bold)
            pages.line(doc.pdfTitle, title, 24f)
            pages.line(doc.windowLine, text)
            pages.gap()
            for ((k, v) in doc.meta) pages.line("$k: $v", text)
            pages.gap()
            pages.line(LanguageText.text("report.disclaimer"), bold)
            pages.paragraph(doc.disclaimer, text)
            val figures = listOfNotNull(doc.pathFigure) + doc.extraFigures
            figures.forEachIndexed { i, f ->
                drawFigure(pages.fresh(), f, if (i == 0) tiles else extraTiles.getOrElse(i - 1) { emptyList() })
            }
            progress(false, 0.3f)
            doc.sections.forEachIndexed { i, s ->
                pages.gap()
                pages.line("${s.number}. ${s.title.uppercase()}", bold)
                pages.paragraph(s.body.trimEnd(), text)
                s.chart?.asText()?.takeIf { it.isNotBlank() }?.let { pages.paragraph(it, text) }
                pages.paragraph(s.after.trimEnd(), text)
                progress(false, 0.3f + 0.7f * (i + 1) / doc.sections.size.coerceAtLeast(1))
            }
            pages.gap()
            pages.line(LanguageText.text("pdf.takeaway"), bold)
            pages.paragraph(doc.takeaway, text)
            pages.finish()
            progress(false, 1f)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { pdf.writeTo(it) }
            progress(true, 1f)
        } finally {
            pdf.close()
        }
    }

    /** The page being filled and where its next line goes. */
    private class Pages(private val pdf: PdfDocument) {
        private var number = 0
        private var page: PdfDocument.Page? = null
        private var y = 0f

        fun canvas(): Canvas = (page ?: start()).canvas

        private fun start(): PdfDocument.Page {
            finish()
            number++
            val p = pdf.startPage(PdfDocument.PageInfo.Builder(W, H, number).create())
            page = p
            y = MARGIN
            return p
        }

        /** A page of its own, for a map. */
        fun fresh(): Canvas {
            val c = start().canvas
            y = H.toFloat()
            return c
        }

        fun finish() {
            page?.let { pdf.finishPage(it) }
            page = null
        }

        fun gap() {
            y += LINE / 2
        }

        fun line(s: String, paint: Paint, height: Float = LINE) {
            if (page == null || y + height > H - MARGIN) start()
            y += height
            canvas().drawText(s, MARGIN, y, paint)
        }

        /** Lines of [s], wrapped to the page width. */
        fun paragraph(s: String, paint: Paint) {
            if (s.isBlank()) return
            val width = W - 2 * MARGIN
            for (raw in s.lines()) {
                var rest = raw
                while (true) {
                    val n = paint.breakText(rest, true, width, null).coerceAtLeast(1).coerceAtMost(rest.length.coerceAtLeast(1))
                    if (n >= rest.length) {
                        line(rest, paint)
                        break
                    }
                    val cut = rest.lastIndexOf(' ', n).takeIf { it > 0 } ?: n
                    line(rest.substring(0, cut), paint)
                    rest = rest.substring(cut).trimStart()
                }
            }
        }
    }

    /** The figure's path over its tiles, north up, with its radios as labelled dots. */
    private fun drawFigure(canvas: Canvas, f: SitPathPlot.Figure, tiles: List<PathTiles.Tile>) {
        val text = Paint().apply { color = Color.BLACK; textSize = 9f; isAntiAlias = true }
        canvas.drawText(f.caption, MARGIN, MARGIN + LINE, Paint(text).apply { isFakeBoldText = true; textSize = 12f })
        val plot = RectF(MARGIN, MARGIN + 2 * LINE, W - MARGIN, MARGIN + 2 * LINE + (W - 2 * MARGIN))
        val samples = f.tracks.flatMap { it.samples }
        val lats = samples.map { it.lat } + f.dots.map { it.lat }
        val lons = samples.map { it.lon } + f.dots.map { it.lon }
        if (lats.isEmpty()) return
        val box = PathTiles.expandToPlot(lats.min(), lats.max(), lons.min(), lons.max())
        val south = box[0]
        val north = box[1]
        val west = box[2]
        val east = box[3]
        fun x(lon: Double) = plotX(plot, ((lon - west) / max(east - west, 1e-9)).toFloat())
        fun y(lat: Double) = plotY(plot, ((north - lat) / max(north - south, 1e-9)).toFloat())
        canvas.save()
        canvas.clipRect(plot)
        for (t in tiles) canvas.drawBitmap(t.bitmap, null, RectF(x(t.west), y(t.north), x(t.east), y(t.south)), null)
        canvas.restore()
        canvas.drawRect(plot, Paint().apply { style = Paint.Style.STROKE; color = Color.DKGRAY; strokeWidth = 1f })
        val line = Paint().apply { style = Paint.Style.STROKE; strokeWidth = 2.5f; isAntiAlias = true }
        for (track in f.tracks) {
            if (track.samples.isEmpty()) continue
            line.color = track.color.toInt()
            val p = Path()
            track.samples.forEachIndexed { i, s -> if (i == 0) p.moveTo(x(s.lon), y(s.lat)) else p.lineTo(x(s.lon), y(s.lat)) }
            canvas.drawPath(p, line)
        }
        val dot = Paint().apply { color = Color.rgb(0xE5, 0x39, 0x35); isAntiAlias = true }
        for (d in f.dots) {
            canvas.drawCircle(x(d.lon), y(d.lat), 4f, dot)
            canvas.drawText(d.label, x(d.lon) + 6f, y(d.lat) + 3f, text)
        }
        canvas.drawText(LanguageText.text("pdf.north"), plot.right - 12f, plot.top + 14f, text)
        val km = f.lengthM >= 1000
        val length = if (km) LanguageText.text("pdf.km.path", mapOf("n" to String.format("%.1f", f.lengthM / 1000)))
        else LanguageText.text("pdf.m.path", mapOf("n" to f.lengthM.toInt().toString()))
        val span = if (f.spanM >= 1000) LanguageText.text("pdf.km.span", mapOf("n" to String.format("%.1f", f.spanM / 1000)))
        else LanguageText.text("pdf.m.span", mapOf("n" to f.spanM.toInt().toString()))
        canvas.drawText("$length · $span", MARGIN, plot.bottom + LINE, text)
        canvas.drawText(f.note, MARGIN, plot.bottom + 2 * LINE, text)
        tiles.mapNotNull { it.credit ?: it.basemap.creditPrint }.distinct().forEachIndexed { i, c ->
            canvas.drawText(c, MARGIN, plot.bottom + (3 + i) * LINE, text)
        }
    }
}
