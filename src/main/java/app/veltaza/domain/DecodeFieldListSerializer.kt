package app.veltaza.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder

/**
 * Reads a decode's field list one field at a time and leaves out a field this build cannot read,
 * so a signature from a newer catalog still loads with the fields it can show.
 */
object DecodeFieldListSerializer : KSerializer<List<DecodeField>> {
    private val list = ListSerializer(DecodeField.serializer())

    override val descriptor: SerialDescriptor = list.descriptor

    override fun serialize(encoder: Encoder, value: List<DecodeField>) = list.serialize(encoder, value)

    override fun deserialize(decoder: Decoder): List<DecodeField> {
        val json = decoder as? JsonDecoder ?: return list.deserialize(decoder)
        val array = json.decodeJsonElement() as? JsonArray ?: return emptyList()
        return array.mapNotNull { element ->
            runCatching { json.json.decodeFromJsonElement(DecodeField.serializer(), element) }.getOrNull()
        }
    }
}
