package app.veltaza.ui

import java.io.File

/**
 * Writes the language template JSON to the given file.
 */
class LanguageTemplateFileWriter(private val file: File, private val json: String) {
    /**
     * This replaces any existing contents and writes UTF-8.
     */
    suspend fun write() { file.writeText(json) }
}
