/*
 * Pairs a path with the colour and stroke width used to draw it.
 */
package app.veltaza.ui.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path

class StampShape(val color: Color, val path: Path, val strokeWidth: Float)
