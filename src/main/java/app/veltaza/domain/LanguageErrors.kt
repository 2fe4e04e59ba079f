/*
 * Lookup keys, each under the language.err. prefix, one for each language-file error case; the
 * values are keys, not readable messages.
 */
package app.veltaza.domain

object LanguageErrors {
    const val EMPTY = "language.err.empty"
    const val LARGE = "language.err.large"
    const val NOT_PACK = "language.err.not"
    const val SIGNATURES = "language.err.signatures"
    const val SETTINGS = "language.err.settings"
    const val NONE = "language.err.none"
}
