package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.veltaza.domain.AppSettings
import app.veltaza.ui.VeltazaViewModel

/** The map display card: what the map's footer shows (GPS position, grid, or nothing). */
@Composable
internal fun ColumnScope.MapDisplayCardContent(
    positionMenu: MutableState<Boolean>,
    mapMenu: MutableState<Boolean>,
    settings: AppSettings,
    vm: VeltazaViewModel,
) = with(MapPositionSection(positionMenu, mapMenu, settings, vm)) { invoke() }
