/*
 * Holds a finished debrief as immutable data and produces either plain text or a redacted demo
 * copy from it. Text export first flattens the heading, disclaimer, padded meta rows, numbered
 * sections and takeaway into a list of string pieces. It then streams those pieces in bounded
 * chunks to any Appendable while reporting fractional progress, and file export wraps that stream
 * in a buffered UTF-8 writer. Redaction passes meta values, the disclaimer, the takeaway, section
 * texts, extra hits and figures through one helper and builds a new instance.
 */
package app.veltaza.domain

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import kotlin.math.min

/** Debrief document made of ordered sections. */
data class DebriefDoc(
    val generatedUtc: String,
    val windowLine: String,
    val meta: List<Pair<String, String>>,
    val disclaimer: String,
    val trackingAlert: Boolean,
    val takeaway: String,
    val sections: List<DebriefSection>,
    val extraAttention: List<ExtraAttentionHit> = emptyList(),
    val heading: String = LanguageText.text("ui.veltaza.field.debrief"),
    val pdfKicker: String = LanguageText.text("ui.field.debrief"),
    val pdfTitle: String = LanguageText.text("ui.field.debrief.2"),
    val pathFigure: SitPathPlot.Figure? = null,
    /** Additional figures besides [pathFigure]. */
    val extraFigures: List<SitPathPlot.Figure> = emptyList(),
) {
    /** Plain-text export — walks sections in order. */
    fun toPlainText(): String =
        buildString { appendPlainText(this) }

    /**
     * Writes the plain text in chunks of at most 24 000 chars, reporting progress
     * about every 1% of the total (but no more often than every 24 000 chars).
     */
    fun appendPlainText(
        out: Appendable,
        onProgress: (Float) -> Unit = {},
    ) {
        val parts = plainParts()
        val total = parts.sumOf { it.length }
        // Guards the division below, so a zero total reports completion at once and writes
        // nothing.
        if (total <= 0) {
            onProgress(1f)
            return
        }
        // For 5,000,000 chars the step is 50,000, but for 1,000,000 chars the 10,000 result is
        // raised to 24,000.
        val step = (total / 100).coerceAtLeast(24_000)
        var sent = 0
        var nextReport = step
        for (p in parts) {
            var i = 0
            while (i < p.length) {
                // A piece longer than 24,000 chars is split, so a 60,000-char body goes out as
                // 24,000, 24,000 and then 12,000.
                val end = min(i + 24_000, p.length)
                out.append(p, i, end)
                sent += end - i
                // The sent >= total check makes the last chunk report. Because nextReport is reset
                // from sent, one large chunk past several thresholds still reports once.
                if (sent >= nextReport || sent >= total) {
                    nextReport = sent + step
                    onProgress((sent / total.toFloat()).coerceIn(0f, 1f))
                }
                i = end
            }
        }
        // Reaches 1 even if rounding kept the loop just below it, so callers may see 1 twice.
        onProgress(1f)
    }

    fun writePlainText(file: File, onProgress: (Float) -> Unit = {}) {
        // The mkdirs result is ignored, so a missing directory only shows up when the stream
        // opens.
        file.parentFile?.mkdirs()
        // Each progress report flushes the writer, so bytes on disk keep pace with the reported
        // fraction, and use closes the file even when appending throws.
        OutputStreamWriter(
            BufferedOutputStream(FileOutputStream(file), 24_000),
            Charsets.UTF_8,
        ).use { w -> appendPlainText(w, onProgress = { w.flush(); onProgress(it) }) }
    }

    private fun plainParts(): List<String> {
        // Each line() adds two entries, the text and a newline.
        val parts = ArrayList<String>(sections.size * 4 + meta.size + 8)
        fun line(s: String) {
            parts.add(s)
            parts.add("\n")
        }
        line(heading)
        line("")
        line(LanguageText.text("report.disclaimer"))
        line(disclaimer)
        line("")
        // Keys are padded to 14 columns to align values, and longer keys are not cut.
        for ((k, v) in meta) line(k.padEnd(14) + v)
        line("")
        for (s in sections) {
            line("${s.number}. ${s.title.uppercase()}")
            // Trailing whitespace is trimmed and empty text is skipped, so an empty section prints
            // only its title and a blank line.
            val body = s.body.trimEnd()
            if (body.isNotEmpty()) line(body)
            s.chart?.asText()?.takeIf { it.isNotBlank() }?.let { line(it) }
            val after = s.after.trimEnd()
            if (after.isNotEmpty()) line(after)
            line("")
        }
        line("—")
        line(LanguageText.text("report.takeaway", mapOf("text" to takeaway)))
        return parts
    }

    private fun redact(macs: Collection<String>, uasIds: Collection<String>, s: String): String =
        MacUtil.redactPrivateText(s, macs, uasIds, true)

    /** Returns a copy with MACs and UAS IDs redacted in all texts, or this document when [demo] is false. */
    fun withDemoMacs(
        macs: Collection<String>,
        demo: Boolean,
        uasIds: Collection<String> = emptyList(),
    ): DebriefDoc {
        // Returns this same instance, not a copy.
        if (!demo) return this
        val extra = listOf(
            LanguageText.text("ui.privacy.label") to LanguageText.text("ui.mac.tails.uas.ids"),
        )
        // The privacy row comes first, and only meta values are redacted, not keys.
        val metaRedacted = extra + meta.map { (k, v) -> k to redact(macs, uasIds, v) }
        val disc = redact(macs, uasIds, disclaimer)
        val take = redact(macs, uasIds, takeaway)
        // Section numbers are kept, while the chart caption and each row's label and detail are
        // redacted.
        val redactedSections = sections.map { s ->
            s.copy(
                title = redact(macs, uasIds, s.title),
                body = redact(macs, uasIds, s.body),
                after = redact(macs, uasIds, s.after),
                chart = s.chart?.copy(
                    caption = redact(macs, uasIds, s.chart.caption),
                    rows = s.chart.rows.map { r ->
                        r.copy(
                            label = redact(macs, uasIds, r.label),
                            detail = redact(macs, uasIds, r.detail),
                        )
                    },
                ),
            )
        }
        val redactedExtra = extraAttention.map { e ->
            e.copy(
                signature = redact(macs, uasIds, e.signature),
                radioLabel = redact(macs, uasIds, e.radioLabel),
                note = redact(macs, uasIds, e.note),
            )
        }
        // Figures apply the same redaction through their own withDemoText.
        val pf = pathFigure?.withDemoText { t -> redact(macs, uasIds, t) }
        val ef = extraFigures.map { f -> f.withDemoText { t -> redact(macs, uasIds, t) } }
        return copy(
            meta = metaRedacted,
            disclaimer = disc,
            takeaway = take,
            sections = redactedSections,
            extraAttention = redactedExtra,
            pathFigure = pf,
            extraFigures = ef,
        )
    }
}
