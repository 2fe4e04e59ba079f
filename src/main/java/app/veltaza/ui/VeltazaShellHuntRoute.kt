/*
 * Binds the hunt screen to the view model and to the hunt settings (demo mode, beep, vibrate) from
 * the shared UI state.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.veltaza.ui.screen.HuntScreen

@Stable
internal class VeltazaShellHuntRoute(
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        HuntScreen(
            vm = vm,
            onStop = remember(vm, nav) {
                {
                    // The hunt is stopped before the route is popped, so leaving through Stop
                    // always ends the hunt in the view model.
                    vm.stopHunt()
                    nav.popBackStack()
                }
            },
            demoMode = state.settings.demoMode,
            beep = state.settings.huntBeep,
            vibrate = state.settings.huntVibrate,
        )
    }
}
