/*
 * Builds the scan-status route by giving ScanStatusScreen the UI state and a back action that pops
 * the navigation stack.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.veltaza.ui.screen.ScanStatusScreen

/** Scan-status screen host and its local back callback. */
internal class ScanStatusRouteContent(
    private val ui: VeltazaUi,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Keyed on the controller, so recompositions pass the same lambda instance to the screen.
        val back = remember(nav) {
            { nav.popBackStack(); Unit }
        }
        ScanStatusScreen(ui, back)
    }
}
