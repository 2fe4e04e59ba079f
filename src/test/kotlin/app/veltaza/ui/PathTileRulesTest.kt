package app.veltaza.ui

import android.graphics.Bitmap
import androidx.activity.viewModelOf
import app.veltaza.MainActivity
import app.veltaza.data.PathTiles
import app.veltaza.domain.MapBasemap
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PathTileRulesTest {

    private fun tile(x: Int, source: String = MapBasemap.OSM.cacheName) = PathTiles.Tile(
        MapBasemap.OSM, emptyList(), 16, x, 25330, 37.78, 37.77, -122.43, -122.42,
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), sourceKey = source,
    )

    @Test
    fun aPathTileIsKeptOnceAndOnlyForTheCurrentLoadWhileTheMapIsFree() = runBlocking {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        vm._pathTiles.value = emptyList()
        val ticket = ++vm.sitPathTicket
        // A tile of an older load is dropped.
        refreshSitPathCallback(ticket - 1, vm)(tile(1))
        assertEquals(emptyList<Any>(), vm.pathTiles.value)
        // The current load's tile is kept once, however often it comes.
        refreshSitPathCallback(ticket, vm)(tile(1))
        refreshSitPathCallback(ticket, vm)(tile(1))
        assertEquals(listOf(1), vm.pathTiles.value.map { it.x })
        // The same place from another source is other ground.
        assertFalse(vm.sameGround(tile(1), tile(1, "usgs")))
        // While a finger drags or holds the map, no tile lands.
        vm.noteSitPathDrag(true)
        refreshSitPathCallback(ticket, vm)(tile(2))
        vm.noteSitPathDrag(false)
        vm.sitPathHeld = true
        refreshSitPathCallback(ticket, vm)(tile(3))
        assertEquals(listOf(1), vm.pathTiles.value.map { it.x })
    }
}
