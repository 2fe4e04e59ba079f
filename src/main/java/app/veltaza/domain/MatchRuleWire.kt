package app.veltaza.domain

import kotlinx.serialization.Serializable

/** Serializable match rule. */
@Serializable
internal data class MatchRuleWire(
    val kind: String,
    val text: String = "",
    val companyId: Int = 0,
    val dataPrefixHex: String = "",
    val radio: String? = null,
    val enabled: Boolean = true,
)
