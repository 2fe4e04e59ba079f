package app.veltaza.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

/** Scaffold content that draws nothing: a route with nothing to show keeps only its top bar. */
internal fun emptyScaffoldContent(): @Composable (PaddingValues) -> Unit = {}
