/*
 * Fetches the signature pack JSON on the IO dispatcher.
 */
package app.veltaza.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VeltazaViewModel.loadSignaturePackJson(): String = withContext(Dispatchers.IO) {
    signaturePackJson()
}
