package app.veltaza.ui

import java.io.File

/**
 * Writes the language report text to the given file.
 */
class LanguageReportFileWriter(private val file: File, private val text: String) {
    /**
     * This replaces any existing contents and writes UTF-8.
     */
    suspend fun write() { file.writeText(text) }
}
