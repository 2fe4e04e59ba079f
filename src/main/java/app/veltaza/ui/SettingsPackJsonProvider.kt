package app.veltaza.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * `VeltazaViewModel.settingsPackJsonAsync` — builds the settings pack JSON on [Dispatchers.IO].
 */
internal suspend fun VeltazaViewModel.settingsPackJsonAsync(): String =
    withContext(Dispatchers.IO) { settingsPackJson() }
