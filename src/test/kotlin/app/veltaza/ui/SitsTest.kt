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
class SitsTest {

    @Test
    fun aSitIsStartedFedEndedRenamedDeletedAndAllClosedSitsDeleted() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as VeltazaApp
        val vm = viewModelOf(activity, VeltazaViewModel::class)
        val screen = Screen(activity).settle().tap("Reports")
        // Start: the prompt opens with the default name, and the sit is written at once.
        screen.tap(screen.texts().first { it.contains("new", ignoreCase = true) && it.contains("sit", ignoreCase = true) })
        screen.tap("Start sit").settle(30)
        val open = checkNotNull(vm.ui.value.sit.open)
        assertTrue(File(app.filesDir, "sits/${open.id}.json").isFile)
        // A radio the scan service hears and a fix reach the open sit.
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        app.hearBle(ScanResult(adapter.getRemoteDevice("D2:11:22:33:44:55"), ScanRecord.parseFromBytes(hex("020106050954696C65")), -60, 0L))
        app.onFix(Location("gps").apply { latitude = 37.7749; longitude = -122.4194; time = 5_000L })
        screen.settle(30)
        assertEquals(1, vm.ui.value.sit.radioCount)
        // End: the sit is saved with its radio and path, and selected.
        screen.tap(screen.texts().first { it.contains("end", ignoreCase = true) && it.contains("sit", ignoreCase = true) }).settle(30)
        val saved = checkNotNull(app.sits.sitFile(open.id))
        assertEquals(listOf("D2:11:22:33:44:55"), saved.radios.map { it.mac })
        assertEquals(1, saved.operatorPath.size)
        assertEquals(open.id, vm.ui.value.sit.selectedId)
        // Rename, then delete the chosen sit through its prompt.
        vm.renameSit(open.id, "Ridge")
        screen.settle(30)
        assertTrue("Ridge" in screen.texts())
        vm.startSit("Second")
        screen.settle(30)
        screen.tap(screen.texts().first { it.contains("end", ignoreCase = true) && it.contains("sit", ignoreCase = true) }).settle(30)
        assertEquals(2, vm.ui.value.sit.closed.size)
        vm.deleteSit(open.id)
        screen.settle(30)
        // The file is deleted on the IO dispatcher; wait for the list to drop it.
        repeat(100) { if (vm.ui.value.sit.closed.size > 1) { Thread.sleep(50); screen.settle(2) } }
        assertEquals(listOf("Second"), vm.ui.value.sit.closed.map { it.name })
        assertTrue(!File(app.filesDir, "sits/${open.id}.json").exists())
        // Delete all sits, confirmed.
        screen.tap("Delete all sits").settle()
        vm.deleteAllSits()
        screen.settle(30)
        repeat(100) { if (vm.ui.value.sit.closed.isNotEmpty()) { Thread.sleep(50); screen.settle(2) } }
        assertEquals(emptyList<Any>(), vm.ui.value.sit.closed)
        screen.png(File("target/reports.png"))
    }

    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
