package app.veltaza.ui.screen

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.veltaza.domain.AppSettings
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/**
 * The scanning topic's card: scan intensity, the battery floor, and the switches that mirror
 * Android's Wi-Fi throttling and battery settings.
 */
@Composable
internal fun ColumnScope.ScanningCardContent(settings: AppSettings, vm: VeltazaViewModel, ui: VeltazaUi, context: Context) =
    ScanningSectionContent(settings, vm, ui, context).invoke(this)
