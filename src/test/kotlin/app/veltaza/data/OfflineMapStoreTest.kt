/*
 * Builds a small MBTiles SQLite file in the cache directory, imports it through OfflineMapStore
 * and reads a tile back. It also checks that an import larger than the free storage is refused
 * with the STORAGE reason.
 */
package app.veltaza.data

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import app.veltaza.domain.OfflineMapRefusal
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflineMapStoreTest {

    @Test
    fun importedMbtilesGivesItsTileBack() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val tile = ByteArray(64) { it.toByte() }
        val source = File(context.cacheDir, "hills.mbtiles")
        SQLiteDatabase.openOrCreateDatabase(source, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            // The label checked below comes from the metadata name row.
            listOf("name" to "Hills", "format" to "png", "minzoom" to "3", "maxzoom" to "3")
                .forEach { (k, v) -> db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf(k, v)) }
            // TMS row 5 at zoom 3 is slippy row 2.
            db.execSQL("INSERT INTO tiles VALUES (3, 4, 5, ?)", arrayOf(tile))
        }
        val store = OfflineMapStore.create(context)

        // The cast fails the test if the import is anything but Kept; the two-argument callback is
        // left empty.
        val kept = store.import(context, Uri.fromFile(source)) { _, _ -> } as OfflineImport.Kept

        assertEquals("Hills", kept.entry.label)
        assertEquals(listOf(kept.entry), store.list())
        // TMS counts rows from the bottom. Zoom 3 has 8 rows, so row 5 becomes 8 - 1 - 5 = 2, the
        // y passed here.
        assertArrayEquals(tile, store.readTile(store.draw(kept.entry.id)!!, 3, 4, 2))
    }

    @Test
    fun aMapLargerThanTheFreeSpaceIsRefusedForStorage() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val store = OfflineMapStore.create(context)
        // 64 KiB free beyond the 8 MiB headroom; a file's size is unknown to the picker here.
        ShadowStatFs.registerStats(File(context.filesDir, "offline-maps"), 4096, 2064, 2064)
        // 256 KiB, four times the 64 KiB left.
        val source = File(context.cacheDir, "big.mbtiles").apply { writeBytes(ByteArray(256 * 1024)) }

        assertEquals(OfflineImport.Refused(OfflineMapRefusal.STORAGE), store.import(context, Uri.fromFile(source)) { _, _ -> })
    }
}
