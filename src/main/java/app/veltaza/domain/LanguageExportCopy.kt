/*
 * English labels for a button, a share title and a failure message about exporting the English
 * template.
 */
package app.veltaza.domain

object LanguageExportCopy {
    const val BUTTON = "Export English template"
    const val SHARE = "Veltaza English template"
    const val FAILED = "Could not export the English template"
}
