/*
 * Stores a SignatureClass as its plain enum name and reads it back, mapping any name not found
 * among the entries to OTHER instead of failing.
 */
package app.veltaza.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SignatureClassSerializer : KSerializer<SignatureClass> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("SignatureClass", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: SignatureClass) = encoder.encodeString(value.name)

    /** Unknown names decode as OTHER. */
    override fun deserialize(decoder: Decoder): SignatureClass {
        val name = decoder.decodeString()
        // Matching is exact and case-sensitive, so "finder" or the name of a removed entry decodes
        // as OTHER.
        return SignatureClass.entries.firstOrNull { it.name == name }
            ?: SignatureClass.OTHER
    }
}
