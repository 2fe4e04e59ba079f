/*
 * Overwrites the file with the JSON text, which is UTF-8 encoded by default.
 */
package app.veltaza.ui

import java.io.File

suspend fun VeltazaViewModel.writeSignatureCandidatesFile(file: File, json: String) {
    file.writeText(json)
}
