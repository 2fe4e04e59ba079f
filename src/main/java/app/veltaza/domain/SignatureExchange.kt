package app.veltaza.domain

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

/**
 * Signature catalogs as files: [encode] writes the fleets as a [SignaturePack]; [parsePack] reads
 * one back, row by row, so one row this build cannot read is skipped instead of failing the file.
 */
object SignatureExchange {
    const val FORMAT = "veltaza-signatures"

    /** The format name files from before the rename carry. */
    const val LEGACY_FORMAT = "spectre-signatures"

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; prettyPrint = true }

    fun encode(fleets: List<Fleet>, catalogVersion: Int): String =
        json.encodeToString(SignaturePack.serializer(), SignaturePack(FORMAT, catalogVersion, fleets))

    /**
     * The pack in [text]. Throws [SerializationException] when it is not a signature file;
     * [ParsedSignaturePack.newer] says the file was written at a newer catalog version than [known].
     */
    fun parsePack(text: String, known: Int = Int.MAX_VALUE): ParsedSignaturePack {
        val root = json.parseToJsonElement(text.trim().trimStart('\uFEFF')) as? JsonObject
            ?: throw SerializationException("not a signature file")
        val format = (root["format"] as? JsonPrimitive)?.content
        if (format != FORMAT && format != LEGACY_FORMAT) throw SerializationException("not a signature file")
        val version = (root["catalogVersion"] as? JsonPrimitive)?.intOrNull ?: 0
        val rows = root["fleets"] as? JsonArray ?: throw SerializationException("no fleets")
        var skipped = 0
        val fleets = rows.mapNotNull { row ->
            runCatching { json.decodeFromJsonElement(Fleet.serializer(), row.jsonObject) }
                .onFailure { skipped++ }.getOrNull()
        }
        return ParsedSignaturePack(SignaturePack(FORMAT, version, fleets), skipped, version > known)
    }
}
