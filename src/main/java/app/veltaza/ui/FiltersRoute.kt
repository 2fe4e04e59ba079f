/*
 * Shows the filters screen as a navigation destination and passes it the current UI state and the
 * view model; the back-stack entry goes unused.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.veltaza.ui.screen.FiltersScreen

internal class FiltersRoute(
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        FiltersScreen(state, vm)
    }
}
