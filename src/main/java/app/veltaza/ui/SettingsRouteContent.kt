/*
 * Builds the settings route by giving SettingsScreen three plain navigations to sub-screens and a
 * tour action. The tour's navigation is passed to the model as a callback, so the model decides
 * when, or whether, the move to the live route happens.
 */
package app.veltaza.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.veltaza.ui.screen.SettingsScreen

/** Settings screen host with its navigation and live-tour callbacks. */
internal class SettingsRouteContent(
    private val ui: VeltazaUi,
    private val model: VeltazaViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val bookmarks = remember(nav) {
            { nav.navigate("radio-bookmarks"); Unit }
        }
        val spokenNames = remember(nav) {
            { nav.navigate("spoken-names"); Unit }
        }
        val scanStatus = remember(nav) {
            { nav.navigate("scan-status"); Unit }
        }
        val showTour = remember(model, nav) {
            {
                model.showLiveTour {
                    // launchSingleTop stops a second tour start from pushing another live
                    // destination when live is already on top.
                    nav.navigate("live") { launchSingleTop = true }
                }
                Unit
            }
        }
        SettingsScreen(
            ui,
            model,
            bookmarks,
            spokenNames,
            scanStatus,
            showTour,
        )
    }
}
