/*
 * Hosts the signature-candidate screen as a navigation destination. Each screen callback is wired
 * to view model calls and controller navigation.
 */
package app.veltaza.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.veltaza.domain.SignatureCandidate
import app.veltaza.ui.screen.CandidatesScreen

internal class CandidatesRoute(
    private val vm: VeltazaViewModel,
    private val state: VeltazaUi,
    private val nav: NavHostController,
    private val candidateSaveLauncher: ManagedActivityResultLauncher<String, *>,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // Each callback is remembered against the objects it captures, so the lambdas stay the
        // same across recompositions. Picking a candidate starts creation in the view model before
        // moving to the fleets route. Saving arms the save for the given scope before launching
        // the launcher with the suggested name for that same scope.
        CandidatesScreen(vm, state.settings.demoMode, remember(nav) { { nav.popBackStack(); Unit } }, remember(vm, nav) { { candidate: SignatureCandidate -> vm.beginCreateFromCandidate(candidate); nav.navigate("fleets"); Unit } }, remember(vm) { { scope: String? -> vm.shareSignatureCandidates(scope); Unit } }, remember(vm, candidateSaveLauncher) { { scope: String? -> vm.armSignatureCandidateSave(scope); candidateSaveLauncher.launch(vm.suggestedSignatureCandidateName(scope)); Unit } })
    }
}
