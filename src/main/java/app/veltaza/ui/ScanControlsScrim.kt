/*
 * Draws a translucent black layer over the whole available area and sends any tap on it to the
 * view model to close the scan controls.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Dimmed full-screen scrim; tapping it collapses the scan controls. */
@Composable
internal fun AnimatedVisibilityScope.ScanControlsScrim(vm: VeltazaViewModel) {
    // At 0.55 alpha the content beneath stays partly visible; the clickable modifier makes every
    // point of the layer a tap target.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f))
        .clickable(onClick = {
            vm.setScanControlsExpanded(false)
        }))
}
