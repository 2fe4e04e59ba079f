package app.veltaza.ui

import app.veltaza.domain.LanguageText

/** The progress of reading the log's radios, published on [viewModel]'s export bar. */
internal class ReadLogRadiosProgress(val viewModel: VeltazaViewModel)

/** Fold one chunk's byte counts into the progress bar and its count line. */
internal suspend operator fun ReadLogRadiosProgress.invoke(
    done: Long,
    total: Long,
) {
    // Reading fills the bar from 0.05 to 0.45; a total below 1 counts as 1. E.g. 512 of 1024 bytes
    // gives 0.25.
    val share = done * 0.40f / total.toFloat().coerceAtLeast(1f)
    val count =
        LanguageText.text(
            "ui.reading.kb",
            mapOf("done" to "${done / 1024}", "total" to "${total / 1024}"),
        )
    viewModel.publishExport(0.05f + share, count)
}
