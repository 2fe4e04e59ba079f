package app.veltaza.ui

import androidx.compose.foundation.layout.WindowInsets

/**
 * Window insets for a screen inside a tab: none, because the shell around it already keeps its
 * content clear of the system bars.
 */
val nestedTabInsets: WindowInsets = WindowInsets(0, 0, 0, 0)
