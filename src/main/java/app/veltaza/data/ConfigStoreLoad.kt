/*
 * Loads the persisted config into the store's state, writing a fresh seed when the file is
 * missing, cannot be decoded or has no fleets. Otherwise the stored config is migrated and written
 * back only when migration changed it. Any write happens before _config is set.
 */
package app.veltaza.data

import app.veltaza.domain.AlertFeed
import app.veltaza.domain.PersistedConfig
import app.veltaza.domain.TakInstall
import app.veltaza.domain.offerLiveTourOnce
import app.veltaza.domain.withOverlayBasemaps
import app.veltaza.domain.withRetiredImageryTopo
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/** Reads the stored config, seeding it on first run. */
internal fun ConfigStore.loadConfig() {
    if (!file.exists()) {
        val seeded = seed()
        file.writeText(json.encodeToString<PersistedConfig>(seeded))
        _config.value = seeded
        return
    }
    // Only the decoding runs inside runCatching. An exception thrown by migration or by the write
    // in onSuccess reaches the caller instead of onFailure.
    runCatching {
        json.decodeFromString<PersistedConfig>(file.readText())
    }.onSuccess { loaded ->
        // A config with no fleets is re-seeded the same way a fresh install is.
        val after = if (loaded.fleets.isEmpty()) {
            seed().also { file.writeText(json.encodeToString(it)) }
        } else {
            // Migrate older stored configs to the full built-in set and make sure the TAK install
            // exists, then migrate the settings (live tour offer, overlay basemaps, retired imagery
            // topo, alert feed) — saving only when something actually changed.
            val patched = TakInstall.ensure(patchBuiltIn(loaded))
            // Settings are taken from patched, not loaded, so the change check covers fleet
            // patching and settings migration together.
            patched
                .copy(settings = AlertFeed.ensure(withRetiredImageryTopo(withOverlayBasemaps(offerLiveTourOnce(patched.settings)))))
                .also { if (it != loaded) file.writeText(json.encodeToString(it)) }
        }
        _config.value = after
    }.onFailure {
        // An unreadable config is replaced by a fresh seed.
        val seeded = seed()
        file.writeText(json.encodeToString<PersistedConfig>(seeded))
        _config.value = seeded
    }
}
