/*
 * Maps GnssSensitivity to and from a single string: serialize writes the enum constant name, and
 * deserialize reads a string and matches it against both current and older names.
 */
package app.veltaza.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

private typealias Gs = GnssSensitivity

/**
 * Accepts the legacy names (NORMAL/LESS/MORE) on read; every write emits the current names.
 */
object GnssSensitivitySerializer : KSerializer<GnssSensitivity> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("GnssSensitivity", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: GnssSensitivity) =
        encoder.encodeString(value.name)
    /**
     * Matching is exact and case-sensitive, so lowercase input such as "low" throws
     * SerializationException; for example, "NORMAL" decodes to MEDIUM and is then re-encoded as
     * "MEDIUM".
     */
    override fun deserialize(decoder: Decoder): GnssSensitivity =
        when (val name = decoder.decodeString()) {
            "LOW", "LESS" -> Gs.LOW
            "MEDIUM", "NORMAL" -> Gs.MEDIUM
            "HIGH", "MORE" -> Gs.HIGH
            else -> throw SerializationException("Unknown GNSS sensitivity: $name")
        }
}
