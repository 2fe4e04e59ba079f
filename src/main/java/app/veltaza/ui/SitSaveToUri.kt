/*
 * Saves the current kind's sit export bytes to a chosen URI, writing on the IO dispatcher.
 */
package app.veltaza.ui

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sitSaveToUri(model: VeltazaViewModel, uri: Uri) {
    val kind = model._sitExportKind.value
    val bytes = model.sitExportBytes(kind)
    return withContext(Dispatchers.IO) { writeSitBytesToUri(model, uri, bytes) }
}
