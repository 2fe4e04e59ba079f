package app.veltaza.ui

import app.veltaza.domain.LanguageText

/** Log write progress: `done` and `total` are bytes, shown in KiB. */
private class LogWriteProgress(private val afterMatch: Boolean, private val model: VeltazaViewModel) {

    suspend operator fun invoke(done: Long, total: Long) {
        // Clamped to 0..1 so that done past total cannot overfill. After a match, half done shows
        // 0.725.
        val fraction = (done.toFloat() / total).coerceIn(0f, 1f)
        // After a match the write fills the last 55% of the bar.
        val shown = if (afterMatch) 0.45f + fraction * 0.55f else fraction
        // Sizes are floored to whole KiB, so 1536 bytes shows as 1.
        model.publishExport(
            fraction = shown,
            text = LanguageText.text(
                "ui.writing.kb",
                mapOf("done" to (done / 1024).toString(), "total" to (total / 1024).toString()),
            ),
        )
    }
}

/** The log write's progress reporter; [afterMatch] when reading the picked radios filled the bar's first part. */
internal fun VeltazaViewModel.logWriteProgress(afterMatch: Boolean): suspend (Long, Long) -> Unit = LogWriteProgress(afterMatch, this)::invoke
