package app.veltaza.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Forward-compatible serializer for [RadioKind].
 *
 * A wire kind this build doesn't know is reported as a domain [CatalogNeedsNewerApp] rather than
 * the generic serialization failure for an unknown enum value.
 */
internal object RadioKindSerializer : KSerializer<RadioKind> {
    /**
     * Encoded as a string holding the enum constant's name, so renaming a constant changes the
     * wire format.
     */
    override val descriptor = PrimitiveSerialDescriptor("RadioKind", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: RadioKind) {
        encoder.encodeString(value.name)
    }

    override fun deserialize(decoder: Decoder): RadioKind {
        val name = decoder.decodeString()
        // Matching is exact and case-sensitive; any unmatched name throws CatalogNeedsNewerApp
        // carrying the wire string.
        return RadioKind.entries.firstOrNull { it.name == name } ?: throw CatalogNeedsNewerApp(name)
    }
}
