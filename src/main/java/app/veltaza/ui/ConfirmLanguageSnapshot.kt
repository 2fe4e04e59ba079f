package app.veltaza.ui

import app.veltaza.domain.LanguagePreview
import java.util.Locale

/** Commits the pending language preview against the default locale. */
suspend fun confirmLanguageSnapshot(model: VeltazaViewModel, pending: LanguagePreview) =
    model.app.language.confirm(pending, Locale.getDefault())
