/*
 * Prefetches online tiles box by box with the saved basemap, key and overlays, stopping once the
 * scope is cancelled or the live or hunt gen differs from the one this job holds.
 */
package app.veltaza.ui

import app.veltaza.VeltazaApp
import app.veltaza.data.PathTiles
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapOverlay
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** Prefetches the tiles of each saved box while the scope is active and the gen is still current. */
internal class AheadJob(
    private val save: VeltazaViewModel.AheadSave,
    private val live: Boolean,
    private val viewModel: VeltazaViewModel,
    private val gen: Int,
) {
    suspend fun run(scope: CoroutineScope) {
        for (bb in save.boxes) {
            if (!scope.isActive) break
            val cur = if (live) viewModel.livePrefetchGen else viewModel.huntPrefetchGen
            // A changed gen means another start has superseded this job, so the remaining boxes
            // are dropped.
            if (cur != gen) break
            try {
                PathTiles.prefetch(
                    viewModel.app, bb[0], bb[1], bb[2], bb[3],
                    online = true, save.basemap, save.mapKey, save.overlays,
                )
            } catch (ce: CancellationException) {
                // Rethrown so that cancellation ends the job, while any other failure only skips
                // one box.
                throw ce
            } catch (e: Exception) { /* skip this box */ }
        }
    }
}
