package app.veltaza.ui

import androidx.compose.runtime.Composable

/** The title slot of a bar that shows only its back button: empty. */
internal fun appBarTitle(): @Composable () -> Unit = {}
