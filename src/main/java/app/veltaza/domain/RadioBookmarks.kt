package app.veltaza.domain

/**
 * Bookmarks on single radios, kept in the watchlist as targets with a [WatchTarget.deviceKey]:
 * the label and notes the user gave a radio and its mine, mute and quiet (alert when gone) marks.
 * Every setter returns a new watchlist; a radio's first mark adds its bookmark under the label
 * suggested for it, with the arrival alert off, since a mark is not a request to be alerted.
 * Device keys read "ble:<mac>" or "wifi:<bssid>".
 */
object RadioBookmarks {
    /** The advertised name, else the first named fleet the radio is in, else its address. */
    fun suggestLabel(device: Sighting, fleetNames: List<String>): String =
        device.name.trim().ifEmpty { fleetNames.firstOrNull { it.isNotBlank() }?.trim() ?: device.mac }

    /** Device key to the label the user gave that radio. */
    fun labels(watchlist: List<WatchTarget>): Map<String, String> =
        bookmarks(watchlist).filter { it.label.isNotBlank() }.associate { it.deviceKey!! to it.label.trim() }

    /** Device key to the user's notes on that radio, for radios that have notes. */
    fun notes(watchlist: List<WatchTarget>): Map<String, String> =
        bookmarks(watchlist).filter { it.observerNotes.isNotBlank() }.associate { it.deviceKey!! to it.observerNotes.trim() }

    /** Keys of the radios marked as the user's own. */
    fun mineKeys(watchlist: List<WatchTarget>): Set<String> =
        bookmarks(watchlist).filter { it.mine }.mapTo(HashSet()) { it.deviceKey!! }

    /** Keys of the single radios that alert when heard (not muted). */
    fun alertDeviceKeys(watchlist: List<WatchTarget>): Set<String> =
        bookmarks(watchlist).filter { it.alert && !it.mute }.mapTo(HashSet()) { it.deviceKey!! }

    /** Ids of the fleets on the watchlist that are not muted. */
    fun watchedFleetIds(watchlist: List<WatchTarget>): Set<String> =
        watchlist.filter { it.deviceKey == null && !it.mute }.mapNotNullTo(HashSet()) { it.fleetId }

    /** The keys an export leaves out: the radios marked mine when [omitMine], otherwise none. */
    fun exportOmitKeys(omitMine: Boolean, watchlist: List<WatchTarget>): Set<String> =
        if (omitMine) mineKeys(watchlist) else emptySet()

    /** The radio and address in a device key, or null when the key is not one. */
    fun parseKey(key: String): Pair<RadioKind, String>? {
        val radio = when (key.substringBefore(':', "").lowercase()) {
            "ble" -> RadioKind.BLE
            "wifi" -> RadioKind.WIFI
            else -> return null
        }
        val address = key.substringAfter(':')
        return if (address.isEmpty()) null else radio to address
    }

    fun setMine(watchlist: List<WatchTarget>, key: String, on: Boolean, label: String): List<WatchTarget> =
        mark(watchlist, key, on, label) { it.copy(mine = on) }

    fun setMute(watchlist: List<WatchTarget>, key: String, on: Boolean, label: String): List<WatchTarget> =
        mark(watchlist, key, on, label) { it.copy(mute = on) }

    /** Quiet is the alert when the radio goes quiet (is gone). */
    fun setQuiet(watchlist: List<WatchTarget>, key: String, on: Boolean, label: String): List<WatchTarget> =
        mark(watchlist, key, on, label) { it.copy(alertOnGone = on) }

    /** Sets the notes on a radio; blank notes clear them and add no bookmark. */
    fun upsertNotes(watchlist: List<WatchTarget>, key: String, notes: String, label: String): List<WatchTarget> =
        mark(watchlist, key, notes.isNotBlank(), label) { it.copy(observerNotes = notes.trim()) }

    private fun bookmarks(watchlist: List<WatchTarget>): List<WatchTarget> = watchlist.filter { it.deviceKey != null }

    /** Applies [change] to the radio's bookmarks, or adds one when there is none and [adds]. */
    private fun mark(
        watchlist: List<WatchTarget>,
        key: String,
        adds: Boolean,
        label: String,
        change: (WatchTarget) -> WatchTarget,
    ): List<WatchTarget> {
        if (watchlist.any { it.deviceKey == key }) return watchlist.map { if (it.deviceKey == key) change(it) else it }
        if (!adds) return watchlist
        return watchlist + change(WatchTarget(id = "radio-$key", deviceKey = key, label = label, alert = false))
    }
}
