package app.veltaza.data

import app.veltaza.domain.LanguageFile
import kotlinx.serialization.Serializable

/**
 * What the language file keeps: the choice ("follow", "en" or a bundled tag), whether the
 * import door was dismissed, the bundled languages whose AI notice was seen, and an imported pack.
 */
@Serializable
data class LanguageDisk(
    val choice: String = "follow",
    val doorDismissed: Boolean = false,
    val aiSeen: List<String> = emptyList(),
    val pack: LanguageFile? = null,
)
