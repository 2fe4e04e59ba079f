package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.veltaza.domain.AppSettings
import app.veltaza.ui.VeltazaViewModel

/** The GNSS receiver card: the switches that change how the phone reads GPS. */
@Composable
internal fun ColumnScope.ReceiverCardContent(settings: AppSettings, vm: VeltazaViewModel) =
    GnssSettingsSection(settings, vm)(this)
