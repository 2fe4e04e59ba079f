package app.veltaza.domain

import androidx.compose.runtime.mutableStateOf
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object LanguageText {
    @Volatile private var overlay: Map<String, String> = emptyMap()
    @Volatile private var locale: Locale = Locale.US
    private val clock = mutableStateOf(0)   // read inside composition
    private val revisions = MutableStateFlow(0)

    /** Bumped each time a pack is applied or cleared. */
    val revision: StateFlow<Int> = revisions.asStateFlow()

    /** Applies a pack and changes the date-number Locale together. */
    fun apply(map: Map<String, String>, languageTag: String? = null) {
        // A blank tag or "en" in any case keeps Locale.US for dates and numbers.
        locale = if (languageTag.isNullOrBlank() || languageTag.equals("en", true)) {
            Locale.US
        } else {
            Locale.forLanguageTag(languageTag)
        }
        // Locale is written before the overlay, and both before the bumps, so anything woken by a
        // bump sees the new pair.
        overlay = map
        clock.value++
        revisions.value++
    }

    /** Numbers such as 17 Apr and 12:30 use the active pack not the phone Locale. */
    fun dateLocale(): Locale = locale

    fun clear() = apply(emptyMap())

    /** Lookup that reads [clock], so a composition using it recomposes when the language changes. */
    fun text(key: String): String {
        observe()
        return resolve(key, overlay)
    }

    /** Placeholder-carrying lookup also registers Compose observation. */
    fun text(key: String, values: Map<String, String>): String {
        observe()
        // An unknown key resolves to the key itself.
        val english = EnglishCopy.byKey[key] ?: return key
        val source = EnglishCopy.placeholders[key].orEmpty()
        // If any placeholder the English copy names has no value, the unfilled English text is
        // returned.
        if (source.any { it !in values }) return english.text
        return LanguagePack.fill(resolve(key, overlay), values)
    }

    private fun observe() {
        // Read only so that composition registers the state and recomposes on a bump.
        clock.value
    }

    private fun resolve(key: String, map: Map<String, String>): String {
        val english = EnglishCopy.byKey[key] ?: return key
        if (map.isEmpty()) return english.text
        val raw = map[key] ?: return english.text
        // A contributed value must not make one card span the panel.
        if (raw.any { it == '\n' || it == '\r' } && '\n' !in english.text) {
            return english.text
        }
        val clean = LanguagePack.clean(raw, english.text.contains('\n')).trim()
        // Falls back to English when the cleaned text is empty, over the cap, or names a different
        // set of placeholders.
        return clean.takeIf { it.isNotEmpty() && it.length <= EnglishCopy.cap(english) }
            ?.takeIf { placeholderNames(it) == EnglishCopy.placeholders.getValue(key) }
            ?: english.text
    }
}
