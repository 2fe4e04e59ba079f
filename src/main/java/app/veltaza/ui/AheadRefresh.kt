package app.veltaza.ui

/**
 * Restarts the ahead prefetch from the saved window, only while the gen is still current and the
 * saved key still matches the current prefetch key.
 */
internal class AheadRefresh(
    private val live: Boolean,
    private val viewModel: VeltazaViewModel,
    private val gen: Int,
) {
    fun run() {
        val g = if (live) viewModel.livePrefetchGen else viewModel.huntPrefetchGen
        // Once the gen has moved on, this refresh is stale and does nothing.
        if (g != gen) return
        val key = if (live) viewModel.livePrefetchKey else viewModel.huntPrefetchKey
        val save = if (live) viewModel.liveAhead else viewModel.huntAhead
        // Restart only when the saved window was built for the current key.
        if (save == null || key != save.key) return
        viewModel.startAhead(live, save)
    }
}
