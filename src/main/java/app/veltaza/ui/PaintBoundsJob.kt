/*
 * Merges one tile into the shown tile list, but only while the prefetch key this job was made with
 * still matches the model's current key for its path, live or hunt view.
 */
package app.veltaza.ui

import app.veltaza.data.PathTiles

import kotlinx.coroutines.flow.MutableStateFlow

private class PaintBoundsJob(
    private val forPath: Boolean,
    private val model: VeltazaViewModel,
    private val key: String,
    private val live: Boolean,
    private val tiles: MutableStateFlow<List<PathTiles.Tile>>,
    private val keep: VeltazaViewModel.AreaTicket,
    private val tile: PathTiles.Tile,
) {
    operator fun invoke() {
        // forPath is checked first, so live only picks between the live and hunt keys when forPath
        // is false.
        val wanted = if (forPath) {
            model.pathPrefetchKey == key
        } else if (live) {
            model.livePrefetchKey == key
        } else {
            model.huntPrefetchKey == key
        }
        // On a key mismatch, tiles is left untouched.
        if (!wanted) return
        tiles.value = model.mergeShown(tiles.value, keep, listOf(tile))
    }
}
