/*
 * Encodes each RuleKind as its constant name in a string primitive and decodes by looking that
 * name back up, so rule kinds travel as readable text in any string-based format.
 */
package app.veltaza.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Decodes by name; throws [CatalogNeedsNewerApp] for a rule kind this build doesn't know. */
object RuleKindSerializer : KSerializer<RuleKind> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("RuleKind", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: RuleKind) {
        encoder.encodeString(value.name)
    }

    override fun deserialize(decoder: Decoder): RuleKind {
        val name = decoder.decodeString()
        // The match is exact and case-sensitive: "OUI" decodes, but "oui" or a name this enum
        // lacks reaches the throw.
        return RuleKind.entries.firstOrNull { it.name == name }
            ?: throw CatalogNeedsNewerApp(name)
    }
}
