package app.veltaza.ui

import java.util.Locale

/** Switches the language to [choice], resolved against the default locale. */
suspend fun chooseLanguageSnapshot(model: VeltazaViewModel, choice: String) =
    model.app.language.choose(choice, Locale.getDefault())
