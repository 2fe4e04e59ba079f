/*
 * Builds the spoken-names route by passing the UI state, the view model and a back action to
 * SpokenNamesScreen.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.veltaza.ui.screen.SpokenNamesScreen

/** Spoken-names screen host and its local back callback. */
internal class SpokenNamesRouteContent(
    private val ui: VeltazaUi,
    private val model: VeltazaViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // popBackStack returns a Boolean. The trailing Unit discards it so the callback is a plain
        // () -> Unit.
        val back = remember(nav) {
            { nav.popBackStack(); Unit }
        }
        SpokenNamesScreen(ui, model, back)
    }
}
