/*
 * Holds one text constant, OK, for use elsewhere.
 */
package app.veltaza.domain

object LanguageAiCopy {
    const val OK = "OK"
}
