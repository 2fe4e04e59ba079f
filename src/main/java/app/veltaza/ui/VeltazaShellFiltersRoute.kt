/*
 * Renders the filters screen, passing the shared UI state and the view model straight through,
 * with no navigation callbacks of its own.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.navigation.NavBackStackEntry
import app.veltaza.ui.screen.FiltersScreen

@Stable
internal class VeltazaShellFiltersRoute(
    private val state: VeltazaUi,
    private val vm: VeltazaViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        FiltersScreen(state, vm)
    }
}
