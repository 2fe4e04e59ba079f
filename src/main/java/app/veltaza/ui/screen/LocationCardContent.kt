package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.veltaza.domain.AppSettings
import app.veltaza.ui.VeltazaViewModel

/** The location card: tag detections with the phone's GPS, and the places watch. */
@Composable
internal fun ColumnScope.LocationCardContent(settings: AppSettings, vm: VeltazaViewModel) =
    TagSettingsContent(settings, vm).invoke(this)
