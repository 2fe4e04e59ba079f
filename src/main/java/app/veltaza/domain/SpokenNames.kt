package app.veltaza.domain

import java.util.UUID

// Pure functions over saved spoken names, keyed by fleet and trimmed network name
// (compared case-insensitively).
object SpokenNames {

    const val MAX_NETWORK = 64
    const val MAX_LABEL = 32

    // A Wi-Fi sighting with a usable network name and at least one fleet can be named.
    fun offersCard(device: Sighting): Boolean =
        device.kind == RadioKind.WIFI &&
            networkOf(device.name, device.mac) != null &&
            device.fleetIds.isNotEmpty()

    // The trimmed name, unless it is empty, too long, or just the MAC address.
    fun networkOf(name: String, mac: String): String? {
        val networkName = name.trim()
        if (networkName.isEmpty() || networkName.length > MAX_NETWORK) return null
        // A name that only repeats the MAC (ignoring case and spaces) is not treated as a network
        // name.
        if (networkName.equals(mac.trim(), ignoreCase = true)) return null
        return networkName
    }

    fun find(rows: List<SpokenName>, fleetId: String, network: String): SpokenName? {
        val networkName = network.trim()

        if (fleetId.isBlank() || networkName.isEmpty()) return null
        // Stored names are trimmed again here, so rows saved with surrounding spaces still match.
        return rows.firstOrNull { it.fleetId == fleetId && it.networkName.trim().equals(networkName, ignoreCase = true) }
    }

    // The speakable label saved for this sighting in the given fleet, if any.
    fun words(rows: List<SpokenName>, fleetId: String, name: String, mac: String): String? {
        val networkName = networkOf(name, mac) ?: return null
        val spoken = find(rows, fleetId, networkName) ?: return null
        // The label is cut to MAX_LABEL before conversion, even if a stored row is longer.
        val words = spoken.label.take(MAX_LABEL).speakableWatchName()
        // A blank result or the word "unmatched" counts as no label.
        return words.takeIf { it.isNotBlank() && !it.equals("unmatched", ignoreCase = true) }
    }

    // The first fleet that already has a name for this network, otherwise the first fleet.
    fun preferredFleet(fleetIds: Iterable<String>, rows: List<SpokenName>, networkName: String?): String? {
        if (!networkName.isNullOrBlank()) {
            // The order of fleetIds decides which fleet wins when several already name this
            // network.
            fleetIds.firstOrNull { find(rows, it, networkName) != null }?.let { return it }
        }
        return fleetIds.firstOrNull()
    }

    // A fleet watched as a whole (no device key) wins; otherwise the first fleet.
    fun voiceFleet(fleetIds: Set<String>, watchlist: List<WatchTarget>): String? =
        watchlist.asSequence()
            .filter { it.deviceKey == null }
            .mapNotNull { it.fleetId }
            .firstOrNull { it in fleetIds }
            ?: fleetIds.firstOrNull()

    // The saved name to announce: the given fleet first, then any of the sighting's fleets.
    fun announced(rows: List<SpokenName>, fleetIds: Iterable<String>, networkName: String?, fleetId: String?): SpokenName? {
        if (networkName.isNullOrBlank()) return null
        fleetId?.let { fleet -> find(rows, fleet, networkName)?.let { return it } }
        return fleetIds.firstNotNullOfOrNull { find(rows, it, networkName) }
    }

    // Adds or renames the entry for (fleetId, networkName). At most one row per pair remains;
    // an existing row keeps its id, otherwise the replaced row's id is reused if present.
    fun save(
        rows: List<SpokenName>,
        fleetId: String,
        networkName: String,
        label: String,
        replacing: String? = null,
    ): List<SpokenName> {
        val networkName = networkName.trim()
        val withoutFleet = label.trim().take(MAX_LABEL)

        // Invalid input returns the same list unchanged instead of failing.
        if (fleetId.isBlank() || networkName.isEmpty() || networkName.length > MAX_NETWORK || withoutFleet.isEmpty()) return rows
        val same = rows.firstOrNull {
            it.fleetId == fleetId && it.networkName.trim().equals(networkName, ignoreCase = true)
        }
        // The replacing id is reused only if a row with it still exists; otherwise a fresh id is
        // made.
        val id = same?.id ?: replacing?.takeIf { id -> rows.any { it.id == id } } ?: newId()
        val replacement = SpokenName(id, fleetId, networkName, withoutFleet)

        // This drops the replaced row, even one from another fleet or network, plus any row for
        // this pair, then appends the new row last.
        return rows.filterNot { it.id == id || it.id == replacing || it.fleetId == fleetId && it.networkName.trim().equals(networkName, ignoreCase = true) } + replacement
    }

    fun remove(rows: List<SpokenName>, fleetId: String, networkName: String): List<SpokenName> =
        if (fleetId.isBlank() || networkName.trim().isEmpty()) rows
        else rows.filterNot { it.fleetId == fleetId && it.networkName.trim().equals(networkName.trim(), ignoreCase = true) }

    fun delete(rows: List<SpokenName>, id: String): List<SpokenName> =
        rows.filterNot { it.id == id }

    private fun newId() = "sn-" + UUID.randomUUID()
}
