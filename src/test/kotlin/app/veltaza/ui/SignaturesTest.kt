/*
 * Creates, edits and deletes signatures through the Signatures screen, then checks their effect on
 * radios that are heard. Both tests build a full activity and work the editor through semantic
 * clicks and typing, which reach controls that are out of view. Results are read back from
 * app.config.fleets, from the device store's answer, or from the screen texts.
 */
package app.veltaza.ui

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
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
class SignaturesTest {

    @Test
    fun aNameRuleSignatureIsCreatedCarriedByAMatchingRadioEditedAndDeleted() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as VeltazaApp
        val screen = Screen(activity).settle(30)
        screen.tap("Signatures").settle(60)

        // The new rule is clicked over from "OUI (vendor prefix)" to "Name contains" before its
        // value is typed.
        screen.click("New signature").type("Name", "Widgets")
        screen.click("Add rule").click("OUI (vendor prefix)").click("Name contains").type("Value", "widget")
        // Writes a picture of the editor under target/; nothing is asserted on it.
        screen.png(File("target/signature-editor.png"))
        screen.click("Save").settle(30)
        val made = app.config.fleets.single { it.name == "Widgets" }
        assertEquals("widget", made.rules.single().text)

        // Heard straight through the device store with a fixed time; "Widget-01" contains "widget"
        // only when case is ignored, so this match shows the rule ignores case.
        val heard = app.devices.hearBle("C0:00:00:00:00:01", -50, advertisement("Widget-01"), now = 1_000L)
        assertEquals(setOf(made.id), heard.fleetIds)

        // scrollTo comes first because the row may sit below the visible list.
        screen.scrollTo("Widgets").click("Widgets").type("Name", "Widget family").click("Save").settle(30)
        assertEquals("Widget family", app.config.fleets.single { it.id == made.id }.name)
        screen.scrollTo("Widget family").click("Widget family").click("Delete signature").click("Delete").settle(30)
        assertTrue(app.config.fleets.none { it.id == made.id })
    }

    @Test
    fun aFieldAddedOnAStockSignaturesDecodePageShowsDecodedOnAMatchingRadiosDetail() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = activity.application as VeltazaApp
        val screen = Screen(activity).settle(30).tap("Skip")
        screen.tap("Signatures").settle(60)
        // iBeacon has no decode map: its row reads "None" and opens the decode page.
        screen.scrollTo("iBeacon").click("iBeacon").scrollTo("None").click("None")
        // The manufacturer data after the company id is 02 15 AA BB, so offset 2 and length 2 read
        // AA BB.
        screen.click("Add field").type("Label", "Major").type("Offset", "2").type("Length", "2")
        screen.png(File("target/decode-fields.png"))
        screen.click("Save").settle(10)
        // After the decode page saves, the signature's row reads "1 fields"; the signature itself
        // is saved next.
        assertTrue(screen.texts().toString(), "1 fields" in screen.scrollTo("1 fields").texts())
        screen.click("Save").settle(30)

        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        app.hearBle(ScanResult(adapter.getRemoteDevice("C0:00:00:00:00:09"), ScanRecord.parseFromBytes(advertisement("Gizmo-9", "4C000215AABB")), -50, 0L))
        // The live outline marks the signature with the decode glyph; its row opens to the radio.
        screen.tap("Live").settle(60).tap("Retail beacons").tap("Decode fields")
        // The row's full text varies, so the first text containing the radio's name is tapped.
        screen.tap(screen.texts().firstOrNull { it.contains("Gizmo-9") } ?: error(screen.texts().toString())).settle(20)
        val texts = screen.scrollTo("Decoded fields").texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Major", "AA BB")))
    }
}
