package app.veltaza.domain

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * The app half of the trusted-list exchange:
 * - [encode] serialises the book to an exchange file's text;
 * - [parse] reads text from any source and
 *   rejects anything that doesn't announce itself as a veltaza export.
 */
object TrustedExchange {
    /**
     * encodeDefaults is needed so format, which always equals its default, still gets written out.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; prettyPrint = true }

    fun encode(book: TrustedBook): String =
        json.encodeToString(
            TrustedExportFile.serializer(),
            TrustedExportFile(nets = TrustedNets.exported(book).nets),
        )

    /** Null when the text isn't a veltaza exchange file. */
    fun parse(text: String): TrustedBook? {
        // Malformed or wrongly shaped text throws on decode; runCatching turns that into null.
        val file = runCatching {
            val element = json.parseToJsonElement(text)
            // A file without its own format field would otherwise take the default and pass.
            if ((element as? JsonObject)?.containsKey("format") != true) return null
            json.decodeFromJsonElement(TrustedExportFile.serializer(), element)
        }.getOrNull() ?: return null
        if (file.format != TrustedExportFile.FORMAT) return null
        return TrustedBook(file.nets)
    }
}
