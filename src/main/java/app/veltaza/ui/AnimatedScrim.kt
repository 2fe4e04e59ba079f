/*
 * A full-screen translucent layer, callable only inside an AnimatedVisibility content block
 * because it extends that scope.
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

// Dims the screen behind the scan controls; a tap collapses them.
@Composable
private fun AnimatedVisibilityScope.AnimatedScrim(vm: VeltazaViewModel) {
    // Fills its parent with black at 55% opacity, and the clickable modifier takes the taps so the
    // content below does not get them.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.55f))
            .clickable { vm.setScanControlsExpanded(false) },
    )
}
