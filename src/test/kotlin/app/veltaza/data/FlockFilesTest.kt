/*
 * Feeds FlockFiles a gzipped GeoJSON FeatureCollection of two points. It checks how each feature's
 * OpenStreetMap id, type, tags and position become a camera.
 */
package app.veltaza.data

import app.veltaza.domain.SensorKind
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test

class FlockFilesTest {

    @Test
    fun gzippedSensorListBecomesCameras() {
        val geojson = """
            {"type":"FeatureCollection","features":[
              {"type":"Feature","geometry":{"type":"Point","coordinates":[-122.5,37.75]},
               "properties":{"osmId":42,"osmType":"way","brand":"Flock Safety","direction":"90;180"}},
              {"type":"Feature","geometry":{"type":"Point","coordinates":[-122.4,37.7]},
               "properties":{"osmId":7,"osmType":"node","highway":"speed_camera"}}
            ]}
        """.trimIndent()
        // Closing the GZIP stream through use writes its trailer; reading the bytes before that
        // would give an incomplete archive.
        val gz = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(geojson.toByteArray()) } }

        val cameras = FlockFiles.camerasFrom(gz.toByteArray())

        // Sorted by latitude: the speed camera first, then the way, whose key is negated.
        assertEquals(listOf(7L, -42L), cameras.map { it.key })
        // The highway=speed_camera feature gives SPEED and the Flock Safety brand gives PLATE.
        assertEquals(listOf(SensorKind.SPEED, SensorKind.PLATE), cameras.map { it.kind })
        // The semicolon list in direction becomes one facing per value.
        assertEquals(listOf(90, 180), cameras[1].facings)
        assertEquals(true, cameras[1].flock)
        // GeoJSON puts longitude first, so 37.75 is the second coordinate.
        assertEquals(37.75, cameras[1].lat, 0.0)
    }
}
