package app.veltaza.ui.component

import androidx.compose.ui.graphics.Color
import app.veltaza.domain.HuntHeat

/**
 * The colour of a signal strength, on the hunt heat ramp (blue when weak through red when
 * strong), so a row's dot and the hunt accent mean the same as the heat map. A reading with no
 * level takes the weak end.
 */
fun rssiColor(rssi: Int): Color = Color(HuntHeat.colorArgb(HuntHeat.level(rssi) ?: 0f))
