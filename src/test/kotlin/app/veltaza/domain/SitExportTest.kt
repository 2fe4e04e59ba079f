/*
 * Checks SitExport and GeoExport on three fixed sightings. They are a BLE tag with a GPS trail and
 * a name holding a comma and quotes, a camera with only a last fix, and a Wi-Fi network with no
 * position. The tests follow the export path: filtering rows by radio kind and fleet pick, then
 * placing each radio on the map. Then come CSV and JSONL lines carrying the user's labels, notes
 * and marks, file names and MIME types per LogExportKind, and KML and WiGLE text.
 */
package app.veltaza.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SitExportTest {

    private val fleets = listOf(Fleet(id = "tile", name = "Tile"), Fleet(id = "cam", name = "Camera"))
    /**
     * The loudest trail sample is the -40 one at 0.0, 0.0, yet hearPoint is expected to give the
     * -50 sample, so a zero-zero fix is passed over.
     */
    private val tag = Sighting(
        key = "ble:T", kind = RadioKind.BLE, mac = "T", name = "Tag, \"red\"", rssi = -70, firstSeen = 1_000L, lastSeen = 2_000L,
        fleetIds = setOf("tile"), latitude = 10.0, longitude = 20.0,
        gpsTrail = listOf(GpsSample(1_000L, 11.0, 21.0, -80), GpsSample(1_500L, 12.0, 22.0, -50), GpsSample(1_600L, 0.0, 0.0, -40)),
    )
    private val cam = Sighting(key = "ble:C", kind = RadioKind.BLE, mac = "C", fleetIds = setOf("cam"), latitude = 30.0, longitude = 40.0)
    private val ap = Sighting(key = "wifi:W", kind = RadioKind.WIFI, mac = "W", name = "Net")

    @Test
    fun rowsKeepTheChosenRadiosAndSignatures() {
        val all = listOf(tag, cam, ap)
        // BOTH keeps the input order. A pick of tile on BLE drops the camera, whose fleet is cam.
        assertEquals(listOf(tag, cam, ap), SitExport.rows(all, LogExportRadios.BOTH))
        assertEquals(listOf(ap), SitExport.rows(all, LogExportRadios.WIFI))
        assertEquals(listOf(tag), SitExport.rows(all, LogExportRadios.BLE, ExportPick(setOf("tile")), fleets))
    }

    @Test
    fun aRadioIsPlacedWhereItWasLoudestElseAtItsLastFix() {
        // cam has no trail, so its latitude and longitude are used; ap has neither, so null.
        assertEquals(GpsSample(1_500L, 12.0, 22.0, -50), SitExport.hearPoint(tag))
        assertEquals(30.0, SitExport.hearPoint(cam)!!.lat, 0.0)
        assertNull(SitExport.hearPoint(ap))
        // A map file holds only the radios it can place.
        assertEquals(listOf("ble:T" to 12.0, "ble:C" to 30.0), SitExport.mapRadios(listOf(tag, cam, ap), LogExportRadios.BOTH).map { it.key to it.lat })
    }

    @Test
    fun csvQuotesTextAndCarriesTheUsersMarks() {
        // After the radio kind come labels, notes, a key set, the fleets used for names, and a
        // second key set. The expected lines show the first set as true,false and the second as
        // false,true.
        val csv = SitExport.csv(listOf(tag, ap), LogExportRadios.BOTH, mapOf("ble:T" to "My tag"), mapOf("ble:T" to "under the seat"),
            setOf("ble:T"), fleets, setOf("wifi:W")).lines()
        assertTrue(csv[0].startsWith("first_seen_utc,"))
        // The name is wrapped in quotes and its inner quotes are doubled because it holds a comma.
        // Times print as ISO UTC from epoch milliseconds, so 1_000 becomes 00:00:01Z. The position
        // is the hearPoint 12.0, 22.0.
        assertEquals(
            "1970-01-01T00:00:01Z,1970-01-01T00:00:02Z,ble:T,BLE,T,\"Tag, \"\"red\"\"\",My tag,,false,false,-70,-70,-70,0,0,0,12.0,22.0,Tile,true,false,under the seat",
            csv[1],
        )
        assertTrue(csv[2].endsWith(",,,,false,true,"))
        // Asking for Wi-Fi rows from a BLE-only list yields an empty string.
        val json = SitExport.jsonl(listOf(tag), LogExportRadios.WIFI, emptyMap(), emptyMap(), emptySet(), fleets, emptySet())
        assertEquals("", json)
    }

    @Test
    fun namesTypesAndRefusalsFollowTheKind() {
        // The sit name is lower-cased, its space becomes a dash and the ! is dropped. A blank name
        // leaves only the prefix and the stamp, and ATAK exports are zips.
        assertEquals("veltaza-sit-market-day-20250101-120000.wigle.csv", SitExport.suggestedName(LogExportKind.WIGLE, "Market day!", "20250101-120000"))
        assertEquals("veltaza-sit-20250101-120000.zip", SitExport.suggestedName(LogExportKind.ATAK, "  ", "20250101-120000"))
        assertEquals("application/vnd.google-earth.kml+xml", SitExport.mime(LogExportKind.KML))
        assertEquals("No BLE radios in this file.", SitExport.emptyHint(LogExportKind.LOG_JSONL, LogExportRadios.BLE))
        assertTrue(SitExport.emptyHint(LogExportKind.GPX, LogExportRadios.BOTH).startsWith("No GPS-tagged radios."))
        // ATAK has no GeoExport format, so formatOf returns null.
        assertNull(GeoExport.formatOf(LogExportKind.ATAK))
        assertEquals("veltaza-log-20250101-120000.geojson", GeoExport.suggestedName(GeoExport.formatOf(LogExportKind.GEOJSON)!!, "20250101-120000"))
    }

    @Test
    fun mapFilesEscapeTextAndPutLongitudeFirst() {
        val pins = SitExport.mapRadios(listOf(tag, cam), LogExportRadios.BOTH)
        // Keeps the last done/total pair render reports; 2 to 2 shows both pins were counted.
        var progress = 0 to 0
        // The map for ble:C overrides its position with 31.5, 41.5, and labels replace its name;
        // name titles the whole document.
        val kml = GeoExport.render(GeoExport.Format.KML, pins, mapOf("ble:C" to (31.5 to 41.5)), "1.2.6", "model=x",
            onProgress = { d, t -> progress = d to t }, labels = mapOf("ble:C" to "Cam <3>"), name = "Ridge & co")
        assertEquals(2 to 2, progress)
        assertTrue(kml.contains("<name>Ridge &amp; co</name>"))
        assertTrue(kml.contains("<name>Tag, &quot;red&quot;</name>"))
        assertTrue(kml.contains("<name>Cam &lt;3&gt;</name>"))
        // KML writes longitude before latitude, with six decimals.
        assertTrue(kml.contains("<coordinates>22.000000,12.000000</coordinates>"))
        assertTrue(kml.contains("<coordinates>41.500000,31.500000</coordinates>"))
        val wigle = GeoExport.render(GeoExport.Format.WIGLE, pins, emptyMap(), "1.2.6", "model=x").lines()
        assertEquals("WigleWifi-1.4,appRelease=1.2.6,model=x", wigle[0])
        // wigle[2] is the tag's row, with its name quoted as in the sit CSV and its type written
        // as Misc [LE].
        assertTrue(wigle[2].startsWith("T,\"Tag, \"\"red\"\"\",Misc [LE],"))
    }
}
