/*
 * Builds the signature-candidates route by taking the demo-mode flag from settings and wrapping
 * back, declare, share and save actions as remembered lambdas for CandidatesScreen. Declaring
 * hands the candidate to the model and then moves to the fleets route. Saving arms the model
 * before launching the file dialog.
 */
package app.veltaza.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.veltaza.domain.SignatureCandidate
import app.veltaza.ui.screen.CandidatesScreen

/** Signature-candidate screen host plus its declaration, share and save callbacks. */
internal class CandidatesRouteContent(
    private val model: VeltazaViewModel,
    private val ui: VeltazaUi,
    private val nav: NavHostController,
    private val candidateSaveLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val demoMode = ui.settings.demoMode
        val back = remember(nav) {
            { nav.popBackStack(); Unit }
        }
        val declareCandidate = remember(model, nav) {
            { candidate: SignatureCandidate ->
                model.beginCreateFromCandidate(candidate)
                nav.navigate("fleets")
                Unit
            }
        }
        val exportCandidate = remember(model) {
            { id: String? -> model.shareSignatureCandidates(id); Unit }
        }
        val saveCandidate = remember(model, candidateSaveLauncher) {
            { id: String? ->
                model.armSignatureCandidateSave(id)
                candidateSaveLauncher.launch(model.suggestedSignatureCandidateName(id))
                Unit
            }
        }
        CandidatesScreen(
            model,
            demoMode,
            back,
            declareCandidate,
            exportCandidate,
            saveCandidate,
        )
    }
}
