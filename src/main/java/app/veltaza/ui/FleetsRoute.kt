/*
 * Shows the fleets screen and gives it a callback that returns to the candidates route.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.veltaza.ui.screen.FleetsScreen

internal class FleetsRoute(
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // The non-inclusive pop returns false when "candidates" is not on the back stack. Only
        // then is the route pushed, so an existing candidates entry is reused instead of
        // duplicated.
        FleetsScreen(state, vm, remember(nav) { { if (!nav.popBackStack("candidates", false, false)) nav.navigate("candidates"); Unit } })
    }
}
