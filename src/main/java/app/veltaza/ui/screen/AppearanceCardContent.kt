package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.veltaza.domain.AppSettings
import app.veltaza.ui.VeltazaViewModel

/** The appearance topic's card: the night-mode, keep-screen-on and privacy-mode switches. */
@Composable
internal fun ColumnScope.AppearanceCardContent(settings: AppSettings, vm: VeltazaViewModel) =
    with(SettingsSwitchRows(settings, vm)) { Content() }
