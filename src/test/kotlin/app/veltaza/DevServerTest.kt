/*
 * Runs the app's own map-tile and sensor-list URLs against the DevServerRule stub and checks the
 * replies as a client would. A tile must come back as a 256 by 256 PNG. The sensor list must
 * honour ETag revalidation.
 */
package app.veltaza

import app.veltaza.data.SensorList
import app.veltaza.domain.MapBasemap
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import javax.net.ssl.HttpsURLConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.ClassRule
import org.junit.Test

/** The app's own URLs reach stubs/devserver over trusted HTTPS, and it answers as a real server. */
class DevServerTest {

    @Test
    fun openStreetMapTileUrlGivesAPngTile() {
        // The cast to HttpsURLConnection throws if the tile URL is not HTTPS, so it also checks
        // the scheme.
        val conn = URL(MapBasemap.OSM.tileUrl(16, 10482, 25331)).openConnection() as HttpsURLConnection
        assertEquals(200, conn.responseCode)
        assertEquals("image/png", conn.contentType)
        val tile = conn.inputStream.use { ImageIO.read(it) }
        assertEquals(256, tile.width)
        assertEquals(256, tile.height)
    }

    @Test
    fun savedEtagSentBackAsIfNoneMatchGets304() {
        fun get(etag: String?) = (URL(SensorList.PLATES.url).openConnection() as HttpURLConnection).apply {
            if (etag != null) setRequestProperty("If-None-Match", etag)
        }
        val first = get(null)
        assertEquals(200, first.responseCode)
        val etag = first.getHeaderField("ETag")
        assertNotNull(etag)
        first.inputStream.use { it.readBytes() }
        val again = get(etag)
        assertEquals(304, again.responseCode)
        assertEquals(etag, again.getHeaderField("ETag"))
        // A tag that matches nothing still gets the full 200 reply.
        assertEquals(200, get("\"other\"").responseCode)
    }

    companion object {
        /**
         * JUnit 4 takes a class rule only from a public static member, so the getter carries the
         * annotation and is made static on the outer class.
         */
        @get:ClassRule
        @JvmStatic
        val server = DevServerRule()
    }
}
