/*
 * Keeps the user's fleet catalog and watchlist as one JSON string in shared preferences, and
 * upgrades older saved copies when they are loaded. When ConfigStore is built, it reads the stored
 * blob, decodes it and runs each entry of the migrations map whose key is above the saved version,
 * in ascending key order. It writes the result back only when something changed. Most migration
 * steps wrap a catalog helper that appends the stock fleets the save is missing, matched by id,
 * and re-sorts the list by lowercase name. After loading, every mutator goes through update, which
 * replaces the StateFlow value and then saves the whole state again.
 */
package app.veltaza.data

import android.content.Context
import android.util.Log
import app.veltaza.domain.DefaultCatalog
import app.veltaza.domain.Fleet
import app.veltaza.domain.WatchTarget
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

/**
 * A helper adds only the ids in these lists that the stock map actually contains. mapNotNull drops
 * an id that DefaultCatalog does not provide, without any error.
 */
private val ADDED_IN_V100 = listOf("fleet-elrs", "fleet-xiaomi-mihome", "fleet-ezviz")
private val ADDED_IN_V102 = listOf("fleet-car-tpms", "fleet-oura", "fleet-august-realtek")
private val ADDED_IN_V103 = listOf("fleet-meta-quest")
private val ADDED_IN_V107 = listOf("fleet-homekit")
private val ADDED_IN_V108 = listOf("fleet-matter")
private val ADDED_IN_V109 = listOf("fleet-sidewalk")
private val ADDED_IN_V110 = listOf("fleet-bthome")
private val ADDED_IN_V111 = listOf("fleet-exposure-notification")

/**
 * Merge the stock fleets listed in ADDED_IN_V100, and their default watchlist entries, into an
 * older saved catalog so existing installs get the new rows (user-added fleets are never removed).
 */
fun catalog100Migrate(
    fleets: List<Fleet>,
    watchlist: List<WatchTarget>,
    stock: Map<String, Fleet>,
): Pair<List<Fleet>, List<WatchTarget>> {
    val fleetIds = fleets.map { it.id }.toSet()
    // Ids already in the save are skipped, whether they belong to stock or user-created fleets, so
    // running this twice adds nothing. Example: if the saved fleets hold only fleet-elrs,
    // addedFleets becomes the stock fleet-xiaomi-mihome and fleet-ezviz.
    val addedFleets = ADDED_IN_V100.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    // The list is sorted only when something was added, so an unchanged catalog keeps its stored
    // order. Sorting compares lowercase names, so it ignores case.
    val mergedFleets = if (addedFleets.isNotEmpty()) {
        (fleets + addedFleets).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
    // Targets with a null fleetId are ignored. A fleet that already has any watchlist target gets
    // none of its default rules, even if some of them were deleted.
    val watchFleetIds = watchlist.mapNotNull { it.fleetId }.toSet()
    val addedRules = DefaultCatalog.defaultWatchlist()
        .filter { it.fleetId in ADDED_IN_V100 && it.fleetId !in watchFleetIds }
    // Default rules are appended at the end of the watchlist; unlike fleets, they are not sorted.
    val mergedWatch = if (addedRules.isNotEmpty()) watchlist + addedRules else watchlist
    return mergedFleets to mergedWatch
}

/** Add the stock fleets listed in ADDED_IN_V102 so users pick up new catalog rows without reset. */
fun catalog102Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    // Uses the same append-then-sort steps as catalog100Migrate, but takes no watchlist, so it
    // only ever adds fleets.
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V102.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    return if (added.isNotEmpty()) {
        (fleets + added).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
}

/** Add the Meta Quest fleet and refresh the Meta glasses notes. */
fun catalog103Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V103.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    // Replace the built-in Meta glasses notes with the stock text while they still hold the old default.
    return fleets.map { fleet ->
        if (!fleet.builtIn || fleet.id != "fleet-meta-glasses") return@map fleet
        val seed = stock[fleet.id] ?: return@map fleet
        val oldNotes = "Ray-Ban Meta, Oakley Meta, or Meta Display smart glasses, or a Quest / other Meta wearable."
        // The check is exact string equality, so notes the user has edited, even by one character,
        // are kept. After one replacement the notes no longer match, so a later run changes
        // nothing.
        if (fleet.notes == oldNotes) fleet.copy(notes = seed.notes) else fleet
    }.let { refreshed ->
        if (added.isNotEmpty()) {
            (refreshed + added).sortedBy { it.name.lowercase() }
        } else {
            refreshed
        }
    }
}

/** Add the HomeKit fleet. */
fun catalog107Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V107.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    return if (added.isNotEmpty()) {
        (fleets + added).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
}

/** Add the Matter fleet. */
fun catalog108Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V108.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    return if (added.isNotEmpty()) {
        (fleets + added).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
}

/** Add the Sidewalk fleet and refresh the Amazon fleet notes. */
fun catalog109Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V109.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    // Works like the notes refresh in catalog103Migrate, but targets the built-in fleet-amazon
    // entry.
    val refreshed = fleets.map { fleet ->
        if (!fleet.builtIn || fleet.id != "fleet-amazon") return@map fleet
        val seed = stock[fleet.id] ?: return@map fleet
        val oldNotes = "Amazon Echo, Fire, or Kindle when it advertises. Not every AmazonBasics gadget."
        if (fleet.notes == oldNotes) fleet.copy(notes = seed.notes) else fleet
    }
    // The refreshed notes are returned even when no fleet was added; the list is re-sorted only
    // when something was added.
    return if (added.isNotEmpty()) {
        (refreshed + added).sortedBy { it.name.lowercase() }
    } else {
        refreshed
    }
}

/** Add the BTHome fleet. */
fun catalog110Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V110.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    return if (added.isNotEmpty()) {
        (fleets + added).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
}

/** Add the Exposure Notification fleet. */
fun catalog111Migrate(
    fleets: List<Fleet>,
    stock: Map<String, Fleet>,
): List<Fleet> {
    val fleetIds = fleets.map { it.id }.toSet()
    val added = ADDED_IN_V111.mapNotNull { stock[it] }.filterNot { it.id in fleetIds }
    return if (added.isNotEmpty()) {
        (fleets + added).sortedBy { it.name.lowercase() }
    } else {
        fleets
    }
}

/**
 * Each key is the stored version after which its step applies. A save stamped 0, or one whose
 * version cannot be read, runs every step. Several keys reuse catalog103Migrate; this does no harm
 * because each helper checks ids and exact notes before changing anything. Each step builds a new
 * stock map from DefaultCatalog.fleets().
 */
val migrations: Map<Int, (StoredFleets) -> StoredFleets> = mapOf(
    // Drop any stock fleet ids that were removed so they don't linger as orphans.
    1 to { s -> s.copy(fleets = s.fleets.filterNot { it.builtIn && it.id in REMOVED_STOCK_IDS }) },
    // Merge the fleets listed in ADDED_IN_V100 and their watchlist entries into older saves.
    CATALOG_FILE_VERSION to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        // The stock map comes from DefaultCatalog; REMOVED_STOCK_IDS in step 1 has already dropped
        // retired built-in fleets before this step runs.
        val (fleets, watchlist) = catalog100Migrate(s.fleets, s.watchlist, stock)
        s.copy(fleets = fleets, watchlist = watchlist)
    },
    103 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog102Migrate(s.fleets, stock))
    },
    104 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog103Migrate(s.fleets, stock))
    },
    105 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog103Migrate(s.fleets, stock))
    },
    106 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog103Migrate(s.fleets, stock))
    },
    107 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog107Migrate(s.fleets, stock))
    },
    108 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog108Migrate(s.fleets, stock))
    },
    109 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog109Migrate(s.fleets, stock))
    },
    110 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog110Migrate(s.fleets, stock))
    },
    111 to { s ->
        val stock = DefaultCatalog.fleets().associateBy { it.id }
        s.copy(fleets = catalog111Migrate(s.fleets, stock))
    },
)

/** Load / save of the on-device fleet catalog + watchlist JSON. */
class ConfigStore(context: Context) {
    // Only the application context is used, and the Context parameter is not stored as a property.
    private val prefs = context.applicationContext
        .getSharedPreferences("veltaza", Context.MODE_PRIVATE)
    private val codec = Json {
        // Extra keys in a blob do not stop decoding. encodeDefaults makes fields such as version
        // and the opt-in flag always appear in the saved JSON.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    // Property initializers run in order, so prefs and codec must be declared above this line.
    // initialState reads and may rewrite prefs on the thread that builds the store.
    private val _state = MutableStateFlow(initialState())
    val state: StateFlow<ConfigState> = _state.asStateFlow()

    /** Replace the watchlist with a fresh copy of the defaults (fleets untouched). */
    fun restoreDefaultWatchlist() {
        update { it.copy(watchlist = DefaultCatalog.defaultWatchlist()) }
    }

    /** Replace the fleet catalog with a fresh copy of the defaults (watchlist is cleared
     *  because defaults don't seed rules, so prior rules would be orphaned). */
    fun restoreAllDefaults() {
        update { it.copy(fleets = DefaultCatalog.fleets(), watchlist = emptyList()) }
    }

    fun addFleet(fleet: Fleet) {
        // The id is not checked for duplicates. If two entries share an id, updateFleet replaces
        // both and deleteFleet removes both.
        update { it.copy(fleets = it.fleets + fleet) }
    }

    fun updateFleet(fleet: Fleet) {
        // An unknown id leaves the list unchanged, but update still saves it.
        update { it.copy(fleets = it.fleets.map { f -> if (f.id == fleet.id) fleet else f }) }
    }

    fun deleteFleet(fleetId: String) {
        // Built-in fleets are seeded back by migrate(); the cleanup here is really for custom ones.
        update { s ->
            s.copy(
                fleets = s.fleets.filterNot { it.id == fleetId },
                watchlist = s.watchlist.filterNot { it.fleetId == fleetId },
            )
        }
    }

    fun addWatchTarget(target: WatchTarget) {
        update { it.copy(watchlist = it.watchlist + target) }
    }

    fun updateWatchTarget(target: WatchTarget) {
        // Matches by target id; if no target has that id, nothing changes except a fresh save.
        update { it.copy(watchlist = it.watchlist.map { e -> if (e.id == target.id) target else e }) }
    }

    /** True if the custom fleet is still referenced by any watchlist target (blocks deletion). */
    fun fleetIsReferenced(fleetId: String): Boolean =
        _state.value.watchlist.any { it.fleetId == fleetId }

    fun deleteWatchTarget(targetId: String) {
        update { it.copy(watchlist = it.watchlist.filterNot { t -> t.id == targetId }) }
    }

    // MARK: - Schema versioning

    /** Read the persisted schema version for a JSON blob. */
    private fun readVersion(blob: String): Int? = try {
        // SchemaVersionProbe decodes only the version. Any decode failure gives null, which
        // loadAndMigrate treats as version 0.
        codec.decodeFromString(SchemaVersionProbe.serializer(), blob).version
    } catch (_: Exception) {
        null
    }

    /** Apply every registered migration newer than `fromVersion`, in order. */
    private fun applyMigrations(stored: StoredFleets, fromVersion: Int): StoredFleets =
        migrations.entries.filter { it.key > fromVersion }.sortedBy { it.key }.fold(stored) { acc, e -> e.value(acc) }

    /** Decode a blob, migrate forwards, and merge anything the catalog now requires. */
    private fun loadAndMigrate(blob: String): StoredFleets {
        // This throws on malformed JSON; initialState catches the error and falls back to
        // defaults.
        val decoded = codec.decodeFromString(StoredFleets.serializer(), blob)
        // The result is always stamped with CATALOG_FILE_VERSION, so a blob saved with an older
        // version differs from its decoded form even when no step changed any content.
        val migrated = applyMigrations(decoded, readVersion(blob) ?: 0).copy(version = CATALOG_FILE_VERSION)
        // Equality of the copied StoredFleets decides the write-back. For example, a blob already
        // at CATALOG_FILE_VERSION with nothing missing compares equal and is not written again.
        return if (migrated == decoded) migrated else migrated.also {
            save(ConfigState(fleets = it.fleets, watchlist = it.watchlist, all540AlertsOptIn = it.all540AlertsOptIn))
        }
    }

    // MARK: - Persistence

    private fun initialState(): ConfigState {
        // This key must match the one used in save.
        val blob = prefs.getString("stored_config", null)
        if (blob != null) {
            try {
                val migrated = loadAndMigrate(blob)
                return ConfigState(
                    fleets = migrated.fleets,
                    watchlist = migrated.watchlist,
                    all540AlertsOptIn = migrated.all540AlertsOptIn,
                )
            } catch (e: Exception) {
                // The fallback is returned without saving, so the unreadable blob stays in prefs
                // until the next update overwrites it. The opt-in flag falls back to its default
                // of false.
                Log.w("veltaza", "corrupt config, falling back to defaults", e)
            }
        }
        // Fresh install / reset: start from an empty watchlist. Users add vendor families and
        // exact devices themselves — nothing is preselected for them.
        return ConfigState(
            fleets = DefaultCatalog.fleets(),
            watchlist = emptyList(),
        )
    }

    private fun update(transform: (ConfigState) -> ConfigState) {
        // The transform always receives the latest published value; the new state is published to
        // collectors before it is written.
        val next = transform(_state.value)
        _state.value = next
        save(next)
    }

    private fun save(state: ConfigState) {
        val stored = StoredFleets(
            fleets = state.fleets,
            watchlist = state.watchlist,
            version = CATALOG_FILE_VERSION,
            all540AlertsOptIn = state.all540AlertsOptIn,
        )
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a failed disk write is not reported here.
        prefs.edit().putString("stored_config", codec.encodeToString(StoredFleets.serializer(), stored)).apply()
    }
}

/** Point-in-time copy of the mutable configuration (fleet catalog + watchlist). */
data class ConfigState(
    val fleets: List<Fleet>,
    val watchlist: List<WatchTarget>,
    val all540AlertsOptIn: Boolean = false,
)
