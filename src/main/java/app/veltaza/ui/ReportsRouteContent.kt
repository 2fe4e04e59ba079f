/*
 * Builds the reports route by reading the active export from the shared export state and wrapping
 * two file-save launchers and four navigation actions as remembered lambdas for ReportsScreen.
 * Each lambda is keyed on the launcher, model or controller it captures. It is rebuilt only when
 * one of those changes, so recompositions otherwise pass the same instance.
 */
package app.veltaza.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.veltaza.ui.screen.ReportsScreen

/** Reports screen host with its two export launchers and navigation callbacks. */
internal class ReportsRouteContent(
    private val ui: VeltazaUi,
    private val model: VeltazaViewModel,
    private val saveLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val sitSaveLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val nav: NavHostController,
    private val exportDelegate: State<*>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val activeExport = exportStateOf(exportDelegate).active
        // The suggested file name is computed when the user taps, not during composition, so it
        // reflects the model at that moment.
        val saveExport = remember(saveLauncher, model) {
            { saveLauncher.launch(model.suggestedExportName()) }
        }
        val saveSitExport = remember(sitSaveLauncher, model) {
            { sitSaveLauncher.launch(model.suggestedSitExportName()) }
        }
        val openCandidates = remember(model, nav) {
            {
                // Candidate work is started on the model before the navigation call.
                model.startSignatureCandidates()
                nav.navigate("candidates")
            }
        }
        // Navigates to detail only when openPathRadio returns true. On false the user stays on
        // reports.
        val openPathDetail = remember(model, nav) {
            { key: String ->
                if (model.openPathRadio(key)) {
                    nav.navigate("detail")
                }
                Unit
            }
        }
        val openPlaceDetail = remember(model, nav) {
            { key: String ->
                if (model.openPlaceRadio(key)) {
                    nav.navigate("detail")
                }
                Unit
            }
        }
        val showTailProfile = remember(model, nav) {
            { id: String ->
                model.showAircraft(id)
                // launchSingleTop keeps repeated taps from stacking aircraft destinations when one
                // is already on top.
                nav.navigate("aircraft") { launchSingleTop = true }
                Unit
            }
        }
        ReportsScreen(
            ui,
            model,
            activeExport,
            saveExport,
            saveSitExport,
            openCandidates,
            openPathDetail,
            openPlaceDetail,
            showTailProfile,
        )
    }
}
