package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel
import app.veltaza.ui.refreshSitPath

import kotlinx.coroutines.delay

/** Refresh the SIT path every three seconds until cancelled. */
internal class PollSitPath(private val vm: VeltazaViewModel) {
    suspend fun run() {
        while (true) {
            vm.refreshSitPath()
            // delay is cancellable, so cancelling the calling coroutine ends this loop.
            delay(3000L)
        }
    }
}
