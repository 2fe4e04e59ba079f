/*
 * Writes a TakFloodSend as a single string holding value.name and reads it back from that string;
 * any unrecognized string fails with a SerializationException.
 */
package app.veltaza.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object TakFloodSendSerializer : KSerializer<TakFloodSend> {

    /**
     * Declared as a primitive string, so formats store the value as a bare string rather than an
     * object.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("TakFloodSend", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: TakFloodSend) {
        // The stored text is the constant's name, so renaming a constant needs a matching case in
        // deserialize.
        encoder.encodeString(value.name)
    }

    // Accepts the current names; RED_LINE is also read as ON.
    override fun deserialize(decoder: Decoder): TakFloodSend =
        when (val name = decoder.decodeString()) {
            "ON", "RED_LINE" -> TakFloodSend.ON
            "OFF" -> TakFloodSend.OFF
            else -> throw SerializationException("Unknown TAK flood choice: $name")
        }
}
