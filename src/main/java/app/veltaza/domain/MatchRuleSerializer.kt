package app.veltaza.domain

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Decodes a rule into what [MatchRule]'s constructor will accept, through a proxy structure.
 *
 * A rule this build cannot represent (a non-object element, an unknown kind or an unknown
 * radio) is kept verbatim in [MatchRule.foreign] and written back unchanged.
 */
object MatchRuleSerializer : KSerializer<MatchRule> {

    // A MatchRule may carry a foreign object verbatim, so a generated descriptor would not
    // cover it; this one is built by hand.
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("MatchRule")

    override fun deserialize(decoder: Decoder): MatchRule {
        // JSON only, because unknown rules are kept as raw JSON elements, which other formats
        // cannot supply.
        val json = decoder as? JsonDecoder
            ?: throw IllegalStateException("A signature rule has to be JSON")
        val tree = json.decodeJsonElement()

        // A non-object element is kept as it was, verbatim.
        val source = tree as? JsonObject ?: return foreign(tree)

        // An object this build does not understand is kept verbatim too.
        if (!knownRule(source)) {
            // NAME_CONTAINS is only a placeholder; enabled is read from the raw object, so a
            // carried rule still shows as disabled.
            return MatchRule(RuleKind.NAME_CONTAINS, enabled = enabledFlag(source), foreign = source)
        }

        // knownRule has already checked kind and radio, so the valueOf calls below receive only
        // names that passed that check.
        val wire = json.json.decodeFromJsonElement(MatchRuleWire.serializer(), source)

        return MatchRule(
            kind = RuleKind.valueOf(wire.kind),
            text = wire.text,
            companyId = wire.companyId,
            dataPrefixHex = wire.dataPrefixHex,
            radio = wire.radio?.let { RadioKind.valueOf(it) },
            enabled = wire.enabled,
        )
    }

    override fun serialize(encoder: Encoder, value: MatchRule) {
        val json = encoder as? JsonEncoder
            ?: throw IllegalStateException("A signature rule has to be JSON")

        // A rule that was not ours round-trips untouched.
        val carried = value.foreign
        // Other fields are ignored here, so changing kind or enabled on a carried rule is never
        // written out.
        if (carried != null) {
            json.encodeJsonElement(carried)
            return
        }

        json.encodeSerializableValue(
            MatchRuleWire.serializer(),
            MatchRuleWire(
                kind = value.kind.name,
                text = value.text,
                companyId = value.companyId,
                dataPrefixHex = value.dataPrefixHex,
                radio = value.radio?.name,
                enabled = value.enabled,
            ),
        )
    }

    private fun foreign(element: JsonElement): MatchRule = MatchRule(
        kind = RuleKind.NAME_CONTAINS,
        // The non-object element is wrapped under "kind" so it can be carried.
        foreign = JsonObject(mapOf("kind" to element)),
    )

    private fun knownRule(source: JsonObject): Boolean {
        val kind = (source["kind"] as? JsonPrimitive)?.takeIf { it.isString }?.content
            ?: return false
        // The kind must be a JSON string equal to an enum name, case-sensitive.
        if (RuleKind.entries.none { it.name == kind }) return false

        // A radio this build does not have is the same situation as a kind it does not have.
        val radio = source["radio"] ?: return true
        // An absent or null radio means the rule applies without one.
        if (radio is JsonNull) return true

        val value = (radio as? JsonPrimitive)?.takeIf { it.isString }?.content ?: return false
        // Only "BLE" and "WIFI" pass; any other radio name, even a RadioKind entry, is carried as
        // foreign.
        return value == "BLE" || value == "WIFI"
    }

    /**
     * Only a literal or quoted "false" disables; a missing or any other value leaves the rule
     * enabled.
     */
    private fun enabledFlag(source: JsonObject): Boolean =
        (source["enabled"] as? JsonPrimitive)?.content != "false"
}
