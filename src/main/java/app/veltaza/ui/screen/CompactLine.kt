package app.veltaza.ui.screen

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit

/** The small body style at a tighter size and line height, for hint lines above dense lists. */
@Composable
internal fun compactLine(fontSize: TextUnit, lineHeight: TextUnit): TextStyle =
    MaterialTheme.typography.bodySmall.copy(fontSize = fontSize, lineHeight = lineHeight)
