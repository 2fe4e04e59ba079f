package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.veltaza.domain.AppSettings
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/** The logging topic's card: the log switch, the rotation and staleness sliders, the log's size. */
@Composable
internal fun ColumnScope.LoggingCardContent(settings: AppSettings, vm: VeltazaViewModel, ui: VeltazaUi) =
    SettingsLogStatsSection(settings, vm, ui)(this)
