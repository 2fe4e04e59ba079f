package app.veltaza.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes [MapCameraMarks] by name. Retired and unknown names decode to
 * [MapCameraMarks.VIEW] rather than failing the read.
 */
object MapCameraMarksSerializer : KSerializer<MapCameraMarks> {
    /**
     * Stored as a plain string holding the constant's name, not its ordinal, so renaming a
     * constant changes what is written.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("MapCameraMarks", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: MapCameraMarks) {
        // The names written here must match the strings matched in deserialize, or a saved value
        // reads back as VIEW.
        encoder.encodeString(value.name)
    }

    /**
     * Decoding never fails on unknown text, so a stored value for a removed mode still loads.
     */
    override fun deserialize(decoder: Decoder): MapCameraMarks =
        when (decoder.decodeString()) {
            "VIEW" -> MapCameraMarks.VIEW
            "OFF" -> MapCameraMarks.OFF

            // Retired name, read as VIEW.
            "PATH" -> MapCameraMarks.VIEW

            else -> MapCameraMarks.VIEW
        }
}
