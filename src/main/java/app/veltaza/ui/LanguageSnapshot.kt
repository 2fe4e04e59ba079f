/*
 * Removes the default Locale, read at call time, from app.language.
 */
package app.veltaza.ui

import java.util.Locale

internal fun VeltazaViewModel.removeDefaultLanguageSnapshot() = run {
    val language: Locale = Locale.getDefault()
    app.language.remove(language)
}
