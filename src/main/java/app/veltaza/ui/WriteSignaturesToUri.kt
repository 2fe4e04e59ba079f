/*
 * Writes signature JSON to a content URI as platform-default bytes.
 */
package app.veltaza.ui

import android.net.Uri

import app.veltaza.domain.LanguageText

suspend fun VeltazaViewModel.writeSignaturesToUri(uri: Uri, json: String) {
    val out = app.contentResolver.openOutputStream(uri)
        ?: error(LanguageText.text("ui.could.not.write.location"))
    // use closes the stream even when the write throws.
    out.use { it.write(json.toByteArray()) }
}
