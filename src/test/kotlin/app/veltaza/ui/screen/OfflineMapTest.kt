/*
 * Builds small MBTiles databases in the cache, hands them to the app through the document picker's
 * result, and watches config and offlineMaps react. mbtiles() writes the metadata table, plus one
 * zoom-0 tile or none, and pick() answers the picker the Load tap starts. One test loads a file,
 * reads its tile back and removes it. The other feeds a file with no tiles and expects a refusal
 * with a reason and no stored map.
 */
package app.veltaza.ui.screen

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import app.veltaza.VeltazaApp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J34: a map file picked on Location and Maps is copied in, drawn as the map, and removed. */
@RunWith(RobolectricTestRunner::class)
class OfflineMapTest {

    /**
     * These bytes become the one tile's data, so the loaded map has a real image to return.
     */
    private val tile = File("stubs/devserver/files/tile.openstreetmap.org/0/0/0.png").readBytes()

    /** An MBTiles file named "Test area" with one zoom-0 tile, or none. */
    private fun mbtiles(file: File, withTiles: Boolean = true): File {
        // Deletes any earlier copy first, because CREATE TABLE would fail on tables left from a
        // previous run.
        file.delete()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            // Sets the name that offlineMapName must later equal, with zoom bounds 0 to 0 to match
            // the single tile.
            listOf("name" to "Test area", "format" to "png", "minzoom" to "0", "maxzoom" to "0").forEach { (k, v) ->
                db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf(k, v))
            }
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            // With withTiles false the tiles table stays empty, which is the case the refusal test
            // needs.
            if (withTiles) db.execSQL("INSERT INTO tiles VALUES (0, 0, 0, ?)", arrayOf<Any>(tile))
        }
        return file
    }

    /**
     * Taps Load, checks that the app asked for ACTION_OPEN_DOCUMENT, and answers that same request
     * with RESULT_OK and a file URI, as a user's pick would.
     */
    private fun SettingsDriver.pick(file: File) {
        tap("Load map file")
        val shadow = shadowOf(activity)
        val asked = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.action)
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun aPickedMapFileBecomesTheMapUntilRemoved() {
        val settings = SettingsDriver().open("Location and Maps")
        val app = settings.activity.application as VeltazaApp
        settings.pick(mbtiles(File(app.cacheDir, "area.mbtiles")))
        // The copy runs in the background, so the test waits for both the stored id and the file's
        // screen line before reading anything.
        settings.waitFor { app.config.settings.offlineMapId.isNotBlank() && "Rows are flipped" in settings.texts() }

        val id = app.config.settings.offlineMapId
        assertEquals("Test area", app.config.settings.offlineMapName)
        // draw(id) must give a handle from which tile 0/0/0 can be read, which proves the copied
        // file is the one drawn.
        assertNotNull(app.offlineMaps.readTile(app.offlineMaps.draw(id)!!, 0, 0, 0))

        // Remove opens a confirmation, and Delete confirms it.
        settings.tap("Remove").tap("Delete")
        // Both the stored list and the config id must be emptied.
        settings.waitFor { app.offlineMaps.list().isEmpty() && app.config.settings.offlineMapId.isBlank() }
    }

    @Test
    fun aFileWithoutTilesIsRefusedAndSaysWhy() {
        val settings = SettingsDriver().open("Location and Maps")
        val app = settings.activity.application as VeltazaApp
        settings.pick(mbtiles(File(app.cacheDir, "empty.mbtiles"), withTiles = false))
        // The refusal is shown as a titled message with the reason under it.
        settings.waitFor { "Map file was not loaded" in settings.texts() }
        assertTrue("This map file has no tiles." in settings.texts())
        // A refused file leaves no entry behind.
        assertTrue(app.offlineMaps.list().isEmpty())
    }
}
