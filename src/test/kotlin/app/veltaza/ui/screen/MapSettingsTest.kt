/*
 * Picks a basemap that needs a key on Location and Maps, and checks that config stores the choice
 * and a key prompt appears. A malformed key is refused with a message and nothing stored under
 * that service, while a well-formed key is read back exactly. The corner readout choice is checked
 * in config at the end.
 */
package app.veltaza.ui.screen

import app.veltaza.VeltazaApp
import app.veltaza.domain.MapBasemap
import app.veltaza.domain.MapFooter
import app.veltaza.domain.MapKeyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J33: the basemap, its key and the map display are chosen on Location and Maps. */
@RunWith(RobolectricTestRunner::class)
class MapSettingsTest {

    @Test
    fun aKeyedBasemapAsksForItsKeyAndKeepsAGoodOne() {
        val settings = SettingsDriver().open("Location and Maps")
        val app = settings.activity.application as VeltazaApp
        settings.tap("Map").tap("Esri Streets")
        assertEquals(MapBasemap.ESRI_STREETS, app.config.settings.mapBasemap)
        assertTrue("This map needs a key" in settings.texts())
        settings.tap("OK")

        // This value must be refused: "Key not saved" shows and read gives null for the service.
        settings.type("Map key", "AAPK bad key")
        assertTrue("Key not saved" in settings.texts())
        assertNull(app.mapKeys.read(MapKeyService.ESRI))
        settings.tap("OK")

        // The accepted key is stored exactly as typed, with no trimming or case change.
        settings.type("Map key", "AAPKk3y0123456789abcdefXYZ")
        assertEquals("AAPKk3y0123456789abcdefXYZ", app.mapKeys.read(MapKeyService.ESRI))

        settings.tap("Corner readout").tap("Grid")
        assertEquals(MapFooter.GRID, app.config.settings.mapFooter)
    }
}
