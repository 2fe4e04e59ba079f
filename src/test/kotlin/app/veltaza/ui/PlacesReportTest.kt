/*
 * Checks the report of radios seen at more than one place. A finder tag is heard once with the
 * place watch off to get its device entry. With the watch on, `places.hear` is then fed past
 * sightings of that entry at two spots, before a live fix and a new hearing. The report must list
 * the tag in rows numbered 1. and 2. Tapping the row must select the same device key in the view
 * model.
 */
package app.veltaza.ui

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.location.Location
import androidx.activity.viewModelOf
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.hearBle
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlacesReportTest {

    @Test
    fun thePlacesReportListsATrackerHeardAtTwoPlacesAndOpensItsDetail() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as VeltazaApp
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        val screen = Screen(activity).settle()
        // A finder tag, heard first while the place watch is off.
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val hear = { app.hearBle(ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(advertisement("Tile")), -60, 0L)) }
        // The place watch is off for this first hearing, which only serves to create the tag's
        // device entry.
        vm.updateSettings { it.copy(placeWatch = false) }
        hear()
        screen.settle(10)
        // `single()` needs exactly one device in the list, and its entry is then copied with other
        // places and times.
        val tag = app.devices.devices.value.single()
        vm.updateSettings { it.copy(placeWatch = true) }
        // Earlier it was heard twice at each of two places, hours apart; now it is heard here again.
        val now = System.currentTimeMillis()
        // Each place gets two sightings a minute apart, three and two hours before now.
        listOf(Triple(37.70, -122.30, now - 3 * 3_600_000L), Triple(37.80, -122.27, now - 2 * 3_600_000L)).forEach { (lat, lon, at) ->
            repeat(2) { i -> app.places.hear(listOf(tag.copy(latitude = lat, longitude = lon, lastSeen = at + i * 60_000L)), app.config.fleets, app.config.watchlist, null, null) }
        }
        app.onFix(Location("gps").apply { latitude = 37.7749; longitude = -122.4194; time = now })
        hear()
        screen.settle(10)
        screen.tap("Reports").tap("Seen at more than one place").settle(30)
        assertTrue(screen.texts().toString(), "Tile · Tile" in screen.texts())
        assertTrue(screen.texts().any { it.startsWith("1.") } && screen.texts().any { it.startsWith("2.") })
        screen.png(File("target/places.png"))
        // A tap on the row opens the radio's detail.
        screen.tap("Tile · Tile").settle(30)
        // The selection is matched by key, so the row opened the tag itself and not only a radio
        // with the same name.
        assertEquals(tag.key, vm.ui.value.selected?.key)
        assertTrue(screen.texts().toString(), "00:11:22:33:44:55" in screen.texts().joinToString(" "))
    }
}
