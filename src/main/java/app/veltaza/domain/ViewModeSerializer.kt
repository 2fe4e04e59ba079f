/*
 * Stores a ViewMode as a plain string holding its constant name, and reads it back by an exact,
 * case-sensitive match against the enum's entries.
 */
package app.veltaza.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Persists ViewMode by name; unknown names fall back to BY_CLASS. */
object ViewModeSerializer : KSerializer<ViewMode> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("ViewMode", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: ViewMode) = encoder.encodeString(value.name)
    override fun deserialize(decoder: Decoder): ViewMode {
        val s = decoder.decodeString()
        // Renaming a constant makes values saved under the old name decode as BY_CLASS rather than
        // fail.
        return ViewMode.entries.firstOrNull { it.name == s } ?: ViewMode.BY_CLASS
    }
}
