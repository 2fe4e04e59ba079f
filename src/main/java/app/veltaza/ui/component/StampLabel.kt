/*
 * Holds measured label text with its colour and drawing position.
 */
package app.veltaza.ui.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult

class StampLabel(val text: TextLayoutResult, val color: Color, val x: Float, val y: Float)
