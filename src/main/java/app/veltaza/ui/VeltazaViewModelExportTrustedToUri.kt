/*
 * Writes json as UTF-8 to uri; a null output stream throws an IllegalStateException with localized
 * text.
 */
package app.veltaza.ui

import android.net.Uri
import app.veltaza.domain.LanguageText
import kotlin.text.Charsets

private suspend fun VeltazaViewModel.exportTrustedToUri(uri: Uri, json: String) {
  app.contentResolver.openOutputStream(uri)?.use {
    it.write(json.toByteArray(Charsets.UTF_8))
  } ?: error(LanguageText.text("ui.could.not.write.location"))
}
