package app.veltaza.data

import app.veltaza.domain.MapKey
import app.veltaza.domain.MapKeyService
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The map-provider API keys, kept in one small file.
 *
 * - A damaged or unreadable file reads as holding no keys.
 * - A key is kept as [MapKey] returns it once it has been accepted.
 *
 * The file is a flat JSON object from each service's name to one key string and is written whole, through a sibling
 * temporary file that is moved into place.
 *
 * @param file The file the keys are kept in. Its parent directory is created on the first write if it is missing.
 */
class MapKeyStore(private val file: File) {
    private val lock = Any()
    private val keys = mutableMapOf<MapKeyService, String>()

    private val _revision = MutableStateFlow(0)

    /**
     * A counter that moves each time a save or clear changes the held keys, not a copy of the keys themselves.
     */
    val revision: StateFlow<Int> = _revision.asStateFlow()

    init {
        synchronized(lock) { keys.putAll(readFile()) }
    }

    /** The key held for [service], or null when none is. */
    fun read(service: MapKeyService): String? = synchronized(lock) { keys[service] }

    /**
     * Holds [raw] for [service], refusing it when [MapKey] finds nothing usable in it.
     *
     * Saving the key already held for [service] is accepted without rewriting the file.
     *
     * @return Whether the key was accepted.
     */
    fun save(
        service: MapKeyService,
        raw: String,
    ): Boolean {
        val accepted = MapKey.accept(raw) ?: return false
        synchronized(lock) {
            // An unchanged key returns early, so the file is not rewritten and revision does not
            // move.
            if (keys[service] == accepted) return true
            keys[service] = accepted
            writeFile()
            // The bump happens inside the lock, so two concurrent saves each move revision by
            // exactly one.
            _revision.value = _revision.value + 1
        }
        return true
    }

    /** Drops the key held for [service], if any; nothing is written when there was none. */
    fun clear(service: MapKeyService) {
        synchronized(lock) {
            // The map never holds null values, so null here means nothing was held for this
            // service.
            if (keys.remove(service) == null) return
            writeFile()
            _revision.value = _revision.value + 1
        }
    }

    /**
     * Reads the file, which may be missing or unreadable; either reads as empty text.
     */
    private fun readFile(): Map<MapKeyService, String> = parse(runCatching { if (file.isFile) file.readText() else "" }.getOrDefault(""))

    /** Writes the file whole: a sibling temporary carries it and is moved into place. */
    private fun writeFile() {
        val parent = file.parentFile
        if (parent != null && !parent.isDirectory) parent.mkdirs()
        val temp = File(parent, "${file.name}.tmp")
        temp.writeText(encode(keys))
        // renameTo reports failure by returning false rather than throwing, so the contents are
        // copied over instead.
        if (!temp.renameTo(file)) {
            // The rename failed, so copy the contents over and drop the temporary.
            file.writeText(temp.readText())
            temp.delete()
        }
    }

    companion object {
        /** A service's name and its key, for every service that holds an accepted one, as a single JSON object. */
        fun encode(keys: Map<MapKeyService, String>): String =
            MapKeyService.entries.mapNotNull { service -> MapKey.accept(keys[service])?.let { "\"${service.name}\":\"$it\"" } }.joinToString(",", "{", "}")

        /**
         * The object out of [text], or an empty map the moment it is out of shape.
         *
         * A service this version does not name, or a key [MapKey] does not accept, is dropped and the rest kept.
         */
        fun parse(text: String): Map<MapKeyService, String> {
            val parsed = mutableMapOf<MapKeyService, String>()
            // This is a one-element cursor shared by skip and string, which both advance it.
            val at = intArrayOf(0)

            fun skip() {
                while (at[0] < text.length && text[at[0]].isWhitespace()) at[0]++
            }

            /** A quoted string without escapes or control characters, leaving the position past its closing quote; null when malformed. */
            fun string(): String? {
                if (at[0] >= text.length || text[at[0]] != '"') return null
                val start = ++at[0]
                while (at[0] < text.length && text[at[0]] != '"') {
                    // Escapes are not decoded, so any backslash or control character makes the
                    // whole file read as empty.
                    if (text[at[0]] == '\\' || text[at[0]] < ' ') return null
                    at[0]++
                }
                if (at[0] >= text.length) return null
                return text.substring(start, at[0]).also { at[0]++ }
            }

            skip()
            if (at[0] >= text.length || text[at[0]] != '{') return emptyMap()
            at[0]++
            skip()
            // Both "{}" and "{ }" read as holding no keys.
            if (at[0] < text.length && text[at[0]] == '}') return emptyMap()
            while (at[0] < text.length) {
                skip()
                val name = string() ?: return emptyMap()
                skip()
                if (at[0] >= text.length || text[at[0]] != ':') return emptyMap()
                at[0]++
                skip()
                val raw = string() ?: return emptyMap()
                // An unknown name or a refused key drops only that entry, and parsing goes on to
                // the next.
                val service = MapKeyService.entries.firstOrNull { it.name == name }
                val key = MapKey.accept(raw)
                if (service != null && key != null) parsed[service] = key
                skip()
                when {
                    // For {"A":"x","B":"y"}, the comma loops back for B and the closing brace
                    // returns both entries.
                    at[0] < text.length && text[at[0]] == ',' -> at[0]++
                    at[0] < text.length && text[at[0]] == '}' -> return parsed
                    else -> return emptyMap()
                }
            }
            // Text that ends before a closing brace, such as {"A":"x", reads as empty.
            return emptyMap()
        }
    }
}
