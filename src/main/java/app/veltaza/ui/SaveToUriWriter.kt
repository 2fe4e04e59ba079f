package app.veltaza.ui

import android.net.Uri
import app.veltaza.domain.LanguageText

/**
 * `VeltazaViewModel.writeTextToUri` — opens the chosen Uri and writes [text] to it as UTF-8,
 * closing the stream afterwards. Fails with a localized message when the location can't be opened.
 */
internal suspend fun VeltazaViewModel.writeTextToUri(uri: Uri, text: String) {
    // openOutputStream may return null for a location it cannot open, so that case throws with the
    // localized message.
    val out = app.contentResolver.openOutputStream(uri)
        ?: throw IllegalStateException(LanguageText.text("ui.could.not.open.location").toString())
    // use closes the stream even when the write throws.
    out.use { it.write(text.toByteArray(Charsets.UTF_8)) }
}
