/*
 * Fixed English text for sharing and saving the language pack report, with its file name and
 * failure message.
 */
package app.veltaza.domain

object LanguageReportCopy {
    const val SHARE = "Veltaza language pack report"
    const val FILE = "veltaza-language-report.txt"
    const val FAILED = "Could not save the language report"
}
