package app.veltaza.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * `VeltazaViewModel.signaturePackJsonAsync` — builds the signature pack JSON on
 * [Dispatchers.IO], the counterpart of [settingsPackJsonAsync].
 */
internal suspend fun VeltazaViewModel.signaturePackJsonAsync(): String =
    withContext(Dispatchers.IO) { signaturePackJson() }
