package app.veltaza.data

/**
 * The language in force: the stored choice, what speaks (an imported pack's name and tag, or a
 * bundled language), its lines, and which of the door and the AI notice to offer.
 */
data class LanguageSnapshot(
    val choice: String = "follow",
    val doorDismissed: Boolean = false,
    val aiSeen: Set<String> = emptySet(),
    /** The imported pack's language, or null without one. */
    val activeTag: String? = null,
    val activeBundled: String? = null,
    val activeName: String = "English",
    val speakingBundled: Boolean = false,
    val strings: Map<String, String> = emptyMap(),
    val showImportDoor: Boolean = false,
    val showAiBridge: Boolean = false,
) {
    /** An imported pack speaks; it wins over the choice. */
    val imported: Boolean get() = activeTag != null

    val bundledActive: Boolean get() = speakingBundled

    val showAi: Boolean get() = showAiBridge
}
