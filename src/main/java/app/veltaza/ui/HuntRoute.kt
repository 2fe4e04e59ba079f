/*
 * Shows the hunt screen, passing the demo, beep and vibrate settings from the UI state.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.veltaza.ui.screen.HuntScreen

internal class HuntRoute(
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // The exit callback stops the hunt in the view model before popping back, so leaving
        // through it ends the hunt before the screen is removed.
        HuntScreen(vm, remember(vm, nav) { { vm.stopHunt(); nav.popBackStack(); Unit } }, state.settings.demoMode, state.settings.huntBeep, state.settings.huntVibrate)
    }
}
