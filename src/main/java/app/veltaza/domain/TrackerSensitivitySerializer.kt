/*
 * Writes the sensitivity as its enum name and reads it back case-insensitively. Any value that is
 * not a known name becomes STANDARD instead of throwing.
 */
package app.veltaza.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive

/**
 * Lenient enum serializer: unknown or non-string tokens fall back to STANDARD
 * instead of throwing.
 */
object TrackerSensitivitySerializer : KSerializer<TrackerSensitivity> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("TrackerSensitivity", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: TrackerSensitivity) = encoder.encodeString(value.name)
    override fun deserialize(decoder: Decoder): TrackerSensitivity {
        // Under JSON, the whole element is decoded, so a number, object or null is consumed and
        // yields a null raw value rather than a decode error.
        val raw = if (decoder is JsonDecoder) {
            (decoder.decodeJsonElement() as? JsonPrimitive)?.takeIf { it.isString }?.content
        } else decoder.decodeString()
        // With ignoreCase set, "high" maps to HIGH; a null raw value matches no name and falls
        // through to STANDARD.
        return TrackerSensitivity.entries.firstOrNull { it.name.equals(raw, true) }
            ?: TrackerSensitivity.STANDARD
    }
}
