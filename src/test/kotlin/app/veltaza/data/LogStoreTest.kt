/*
 * Writes two rows for one BLE key, one through AppendRowJob and one through LogStore.append. It
 * then checks that readRadios folds them into a single radio.
 */
package app.veltaza.data

import app.veltaza.domain.AppSettings
import app.veltaza.domain.LogRow
import app.veltaza.domain.RadioKind
import app.veltaza.domain.Sighting
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class LogStoreTest {

    @Test
    fun anAppendedRowIsReadBackAsItsRadio() {
        val store = LogStore(Files.createTempDirectory("log").toFile()) { AppSettings() }
        val tag = Sighting(
            key = "ble:D2:11:22:33:44:55", kind = RadioKind.BLE, mac = "D2:11:22:33:44:55", name = "Tag, 1",
            rssi = -61, firstSeen = 5_000L, latitude = 48.85, longitude = 2.35,
        )
        // run reports 1 for the single row it wrote; the comma in the name has to survive the CSV
        // round trip.
        assertEquals(1L, AppendRowJob(store, LogRow.of(tag).csv() + "\n").run())
        store.append(tag.copy(rssi = -70, lastSeen = 9_000L, latitude = null, longitude = null))

        val radio = runBlocking { store.readRadios() }.single()
        assertEquals("Tag, 1", radio.name)
        assertEquals(-61, radio.rssi)
        // Two rows give two hits. lastSeen comes from the second row, while rssi and position come
        // from the first, since the second has no position.
        assertEquals(2, radio.hits)
        assertEquals(9_000L, radio.lastSeen)
        assertEquals(48.85, radio.lat!!, 0.0)
    }
}
