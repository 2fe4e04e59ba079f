package app.veltaza.domain

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Serialized only through MatchRuleSerializer, which keeps rules this build cannot read in foreign
 * and writes them back as they came.
 */
@Serializable(with = MatchRuleSerializer::class)
data class MatchRule(
    /** What kind of match the rule performs. */
    val kind: RuleKind,

    val text: String = "",

    val companyId: Int = 0,

    val dataPrefixHex: String = "",

    /** The radio the rule applies to, or null. */
    val radio: RadioKind? = null,

    val enabled: Boolean = true,

    /**
     * The verbatim wire form, when this rule is not a shape this build understands. Null for
     * rules this build can represent.
     *
     * Not set by hand: only the serializer fills this in, in either direction.
     */
    val foreign: JsonObject? = null,
)
