package app.veltaza.ui

import app.veltaza.MainActivity
import app.veltaza.Screen
import app.veltaza.VeltazaApp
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

        screen.click("New signature").type("Name", "Widgets")
        screen.click("Add rule").click("OUI (vendor prefix)").click("Name contains").type("Value", "widget")
        screen.png(File("target/signature-editor.png"))
        screen.click("Save").settle(30)
        val made = app.config.fleets.single { it.name == "Widgets" }
        assertEquals("widget", made.rules.single().text)

        val heard = app.devices.hearBle("C0:00:00:00:00:01", -50, advertisement("Widget-01"), now = 1_000L)
        assertEquals(setOf(made.id), heard.fleetIds)

        screen.scrollTo("Widgets").click("Widgets").type("Name", "Widget family").click("Save").settle(30)
        assertEquals("Widget family", app.config.fleets.single { it.id == made.id }.name)
        screen.scrollTo("Widget family").click("Widget family").click("Delete signature").click("Delete").settle(30)
        assertTrue(app.config.fleets.none { it.id == made.id })
    }
}
