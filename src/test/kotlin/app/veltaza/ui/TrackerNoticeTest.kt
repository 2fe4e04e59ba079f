/*
 * Raises a tracker notice by feeding the place store directly and then polling once, and checks
 * how the notice is shown, stepped past and cleared. Tags are first heard as BLE radios so the
 * device store holds them; copies with set positions and times go to app.places.hear, and
 * pollTrackers(now) is called once. vm.trackerNotice holds the notice currently showing, and
 * becomes null once it is opened.
 */
package app.veltaza.ui

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import androidx.activity.viewModelOf
import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
import app.veltaza.domain.LanguageText
import app.veltaza.hearBle
import app.veltaza.pollTrackers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackerNoticeTest {

    @Test
    fun aTagHeardAtTwoPlacesRaisesTheTrackerNoticeWhichOpensAndDismisses() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as VeltazaApp
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        val screen = Screen(activity).settle()
        // The check across places is switched on before anything is heard.
        vm.updateSettings { it.copy(trackerPlaces = true) }
        val title = LanguageText.text("tracker.places")
        // Two finder tags, each heard twice at two places an hour apart.
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val now = System.currentTimeMillis()
        // Hearing each tag first gives it a device record, which is copied below with a position
        // and a time.
        val tags = listOf("00:11:22:33:44:55", "00:11:22:33:44:66").map { mac ->
            app.hearBle(ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(advertisement("Tile")), -60, 0L))
            app.devices.devices.value.first { it.mac == mac }
        }
        tags.forEach { tag ->
            listOf(Triple(37.70, -122.30, now - 3 * 3_600_000L), Triple(37.80, -122.27, now - 2 * 3_600_000L)).forEach { (lat, lon, at) ->
                repeat(2) { i -> app.places.hear(listOf(tag.copy(latitude = lat, longitude = lon, lastSeen = at + i * 60_000L)), app.config.fleets, app.config.watchlist, null, null) }
            }
        }
        // The tracker poll finds them; the first notice shows over the screen.
        app.pollTrackers(now)
        screen.settle(10)
        assertTrue(screen.texts().toString(), title in screen.texts())
        // The first notice is kept so the check after Dismiss can tell that a different tag is now
        // shown.
        val first = checkNotNull(vm.trackerNotice.value)
        // Dismiss steps past it to the other tag's notice.
        screen.tap("Dismiss").settle(10)
        val second = checkNotNull(vm.trackerNotice.value)
        assertFalse(first.deviceKey == second.deviceKey)
        assertTrue(title in screen.texts())
        // "Show on map" opens that radio's detail page and clears the notice.
        screen.tap("Show on map").settle(10)
        // Show on map selects that radio; its detail page is recognised by the "Observer notes"
        // text.
        assertEquals(second.deviceKey, vm.ui.value.selected?.key)
        assertTrue(screen.texts().toString(), "Observer notes" in screen.texts())
        assertNull(vm.trackerNotice.value)
        assertFalse(title in screen.texts())
        // Both count as seen: the next poll raises nothing.
        app.pollTrackers(now + 1_000L)
        screen.settle(10)
        assertNull(vm.trackerNotice.value)
    }
}
