/*
 * Fixed English strings saying the app is in English and offering to import a language file or
 * continue.
 */
package app.veltaza.domain

object LanguageDoorCopy {
    const val TITLE = "Veltaza is in English"
    const val BODY = "You can import a language-pack file if you already have one."
    const val IMPORT = "Import a language file"
    const val CONTINUE = "Continue in English"
}
