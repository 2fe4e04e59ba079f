/*
 * Stand-in for the natives of android.graphics.pdf.PdfDocument, which Robolectric's android-all
 * lacks: a Robolectric shadow, registered for every run in src/test/resources/robolectric.properties,
 * so that the started app and the tests write the debrief and compare PDFs alike.
 */
package app.veltaza

import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.Shadows
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric's android-all has no natives for [PdfDocument]. This shadow gives it a document and
 * pages, keeps the text each page's canvas drew (Robolectric's canvas records it), and writes a
 * plain PDF 1.4 with those lines, so a test can open the file the app wrote and read it.
 */
@Implements(PdfDocument::class)
class PdfDocumentShadow {
    @RealObject
    private lateinit var real: PdfDocument
    private val pages = ArrayList<List<String>>()

    @Implementation
    fun nativeCreateDocument(): Long = 1L

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        val canvas = Shadows.shadowOf(page.canvas)
        pages.add((0 until canvas.textHistoryCount).map { canvas.getDrawnTextEvent(it).text.toString() })
        ReflectionHelpers.setField(real, "mCurrentPage", null)
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        val objects = ArrayList<String>()
        val pageIds = pages.indices.map { 3 + it * 2 }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>")
        objects.add("<< /Type /Pages /Kids [${pageIds.joinToString(" ") { "$it 0 R" }}] /Count ${pages.size} >>")
        val font = 3 + pages.size * 2
        pages.forEachIndexed { i, lines ->
            val stream = buildString {
                append("BT /F1 9 Tf 40 800 Td 11 TL\n")
                lines.forEach { append("(").append(it.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n") }
                append("ET")
            }
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 $font 0 R >> >> /Contents ${pageIds[i] + 1} 0 R >>")
            objects.add("<< /Length ${stream.toByteArray().size} >>\nstream\n$stream\nendstream")
        }
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        val body = StringBuilder("%PDF-1.4\n")
        val offsets = ArrayList<Int>()
        objects.forEachIndexed { i, o ->
            offsets.add(body.toString().toByteArray().size)
            body.append("${i + 1} 0 obj\n$o\nendobj\n")
        }
        val xref = body.toString().toByteArray().size
        body.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { body.append(String.format("%010d 00000 n \n", it)) }
        body.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(body.toString().toByteArray())
    }

    @Implementation
    fun close() {
        pages.clear()
        ReflectionHelpers.getField<dalvik.system.CloseGuard>(real, "mCloseGuard").close()
    }

    companion object {
        @JvmStatic
        @Implementation
        fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long =
            // A canvas handle Robolectric knows, for the page's canvas to draw through.
            ReflectionHelpers.callInstanceMethod<Long>(android.graphics.Canvas(), "getNativeCanvasWrapper")
    }
}
