/*
 * Loads one box of OSM tiles at zoom 16 three times: offline, then online against DevServerRule,
 * then offline again. It checks that tiles fetched online are written under filesDir and come back
 * from there without the network.
 */
package app.veltaza.data

import app.veltaza.DevServerRule
import app.veltaza.domain.MapBasemap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PathTilesFetchTest {

    @Test
    fun tilesFetchedOnceAreReadAgainFromTheDiskCacheOffline() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // A box around San Francisco that the screen draws at zoom 16; the server has four of its tiles.
        fun load(online: Boolean) = runBlocking {
            PathTiles.loadBox(
                context, 37.7697, 37.7804, -122.4275, -122.4138,
                basemap = MapBasemap.OSM, mapKey = "", overlays = emptySet(), onTile = null,
                online = online, margin = false,
            )
        }
        // Offline and before any online load, no tile is found.
        assertEquals(emptyList<Any>(), load(online = false).tiles)
        // Sorting by text makes the comparison independent of load order; the served list below is
        // already in that order.
        val fetched = load(online = true).tiles.map { Triple(it.z, it.x, it.y) }.sortedBy { it.toString() }
        // x 10481 to 10482 by y 25330 to 25331 at zoom 16 gives four tiles.
        val served = listOf(10481, 10482).flatMap { x -> listOf(25330, 25331).map { y -> Triple(16, x, y) } }
        assertEquals(served, fetched)
        assertTrue(java.io.File(context.filesDir, "map-tiles/osm/16/10482/25331.tile").length() > 0)
        val cached = load(online = false).tiles
        assertEquals(served, cached.map { Triple(it.z, it.x, it.y) }.sortedBy { it.toString() })
        assertEquals(256, cached.first().bitmap.width)
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val server = DevServerRule()
    }
}
