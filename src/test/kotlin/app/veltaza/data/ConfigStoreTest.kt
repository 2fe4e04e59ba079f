/*
 * Loads ConfigStore with no stored file and checks the fresh defaults. It also checks that a
 * change persists into a new store, and that a catalog saved under another version regains the
 * signature groups it lacked.
 */
package app.veltaza.data

import android.app.Application
import app.veltaza.domain.AppSettings
import app.veltaza.domain.DefaultCatalog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * A plain Application, so the manifest's application class is not created for these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigStoreTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun noStoredConfig() {
        // Each test starts without a saved config, so no state carries over between them.
        File(app.filesDir, "config.json").delete()
    }

    @Test
    fun freshStoreHoldsTheDefaultsAndTheStockSignatures() {
        val store = ConfigStore(app)
        // The defaults, with the alert feed token the install made.
        assertEquals(AppSettings(alertFeedToken = store.settings.alertFeedToken), store.settings)
        assertEquals(DefaultCatalog.fleets(), store.fleets)
        assertTrue(store.watchlist.isEmpty())
        // A second store reads the same install tag back, so the tag is saved rather than made
        // anew on each load.
        assertEquals(store.takInstallTag, ConfigStore(app).takInstallTag)
    }

    @Test
    fun changedSettingSurvivesAReload() {
        ConfigStore(app).update { it.copy(settings = it.settings.copy(keepScreenOn = false)) }
        assertEquals(false, ConfigStore(app).settings.keepScreenOn)
    }

    @Test
    fun storedCatalogFromAnOlderVersionGainsTheAddedGroup() {
        val added = listOf("fleet-elrs", "fleet-xiaomi-mihome", "fleet-ezviz")
        ConfigStore(app).update { c -> c.copy(fleets = c.fleets.filterNot { it.id in added }, version = 99) }
        val reloaded = ConfigStore(app)
        assertTrue(reloaded.fleets.map { it.id }.containsAll(added))
        // Of the three restored groups, only fleet-elrs gets a watchlist entry.
        assertEquals(listOf("fleet-elrs"), reloaded.watchlist.map { it.fleetId })
        assertEquals(CATALOG_FILE_VERSION, reloaded.config.value.version)
    }
}
