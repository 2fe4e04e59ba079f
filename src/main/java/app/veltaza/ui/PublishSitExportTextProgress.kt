package app.veltaza.ui

import app.veltaza.domain.LanguageText
import app.veltaza.domain.LogExportKind

/** Publish CSV/JSONL progress with kind-specific label and completed row count. */
internal suspend fun publishSitExportTextProgress(model: VeltazaViewModel, fraction: Float, kind: LogExportKind, done: Int, total: Int) {
    // Counts go into the label as given, and the kind label fills the what placeholder.
    val label = LanguageText.text("ui.writing.progress", mapOf("what" to kind.label(), "done" to done.toString(), "total" to total.toString()))
    model.publishExport(fraction, label)
}
