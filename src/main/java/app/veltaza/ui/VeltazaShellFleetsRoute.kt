/*
 * Shows the fleets screen with the whole UI state and a back action that always lands on the
 * candidates route.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.veltaza.ui.screen.FleetsScreen

@Stable
internal class VeltazaShellFleetsRoute(
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        FleetsScreen(
            ui = state,
            vm = vm,
            onBack = remember(nav) {
                {
                    // Go back to Candidates if it is on the stack; otherwise navigate to it.
                    if (!nav.popBackStack("candidates", false)) {
                        // With inclusive set to false, candidates stays on the stack, and the call
                        // returns false if no candidates entry exists, for example when fleets was
                        // reached from detail. In that case a fresh candidates entry is pushed.
                        nav.navigate("candidates")
                    }
                }
            },
        )
    }
}
