package app.veltaza.data

import app.veltaza.domain.MapBasemap
import org.junit.Assert.assertEquals
import org.junit.Test

class PathTilesPlanTest {

    @Test
    fun boxTakesTheFinestZoomWithinTheScreenCapAndTheTilesItOverlaps() {
        val plan = PathTiles.planFor(51.50, 51.51, -0.13, -0.11, MapBasemap.OSM) as PathTiles.Plan.Ready
        assertEquals(16, plan.plan.z)
        val expected = (21791..21794).flatMap { y -> (32744..32747).map { x -> x to y } }
        assertEquals(expected, plan.plan.tiles)
        // A chart that starts at zoom 8 cannot draw a whole country on one screen.
        assertEquals(PathTiles.Plan.ZoomIn, PathTiles.planFor(24.0, 50.0, -125.0, -66.0, MapBasemap.FAA_VFR_SECTIONAL))
    }
}
