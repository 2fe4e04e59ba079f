/*
 * Runs one sit in a SitStore over a temporary root: a start, one heard radio, two path points and
 * an end. It then checks the saved JSON file and the store's open and closed state. It also checks
 * that reading the file back returns what was recorded.
 */
package app.veltaza.data

import app.veltaza.domain.GpsSample
import app.veltaza.domain.RadioKind
import app.veltaza.domain.Sighting
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SitStoreFileTest {

    @Test
    fun sitStartedRecordedAndEndedReadsBackFromItsFile() = runBlocking {
        val root = Files.createTempDirectory("sits").toFile()
        val store = SitStore(root)
        // The name is trimmed, and a second start while one sit is open is refused.
        assertTrue(store.start("  Harbour walk  ", now = 1_000L))
        assertFalse(store.start("second", now = 2_000L))
        val tag = Sighting(key = "ble:AA:BB:CC:DD:EE:01", kind = RadioKind.BLE, mac = "AA:BB:CC:DD:EE:01", rssi = -60, firstSeen = 1_500L)
        // Marking the radio's key for attention gives the extraAttentionCount of 1 below.
        store.hear(listOf(tag), attentionKeys = setOf(tag.key))
        store.notePath(GpsSample(1_600L, 51.5, -0.12))
        store.notePath(GpsSample(1_700L, 51.501, -0.121))
        val ended = store.end(now = 61_000L)!!

        val id = ended.summary.id
        assertTrue(File(root, "sits/$id.json").isFile)
        assertNull(store.ui.value.open)
        assertEquals(listOf(id), store.ui.value.closed.map { it.id })
        val back = store.sitFile(id)!!
        assertEquals("Harbour walk", back.summary.name)
        assertEquals(61_000L, back.summary.endAt)
        assertEquals(1, back.summary.extraAttentionCount)
        assertEquals(tag, back.radios.single().toSighting())
        assertEquals(2, back.operatorPath.size)
        // The sit just ended is the newest saved file.
        assertEquals(back, store.newestSavedFile())
    }
}
