package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/** The log statistics under the logging sliders: how many lines and kilobytes the log holds. */
internal fun logStatsContent(state: VeltazaUi, vm: VeltazaViewModel): @Composable ColumnScope.() -> Unit =
    { LogSizeCaption(state, vm) }
