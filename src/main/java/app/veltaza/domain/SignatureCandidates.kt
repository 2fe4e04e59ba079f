/*
 * Turns a match rule into the short text that SignatureCandidate.ruleLabel joins, picking the
 * wording by rule kind.
 */
package app.veltaza.domain

fun ruleShortLabel(rule: MatchRule): String = with(rule) {
    when (kind) {
        RuleKind.OUI -> "OUI ${text}"
        RuleKind.VENDOR_IE_OUI -> "vendor IE ${text}"
        RuleKind.MAC_PREFIX -> "OUI ${text}"
        RuleKind.NAME_GLOB, RuleKind.NAME_CONTAINS -> text
        RuleKind.SERVICE_UUID -> "UUID ${text}"
        // The company id prints as four uppercase hex digits, so 76 becomes 0x004C.
        RuleKind.MANUFACTURER_DATA -> "mfg 0x%04X %s".format(companyId, dataPrefixHex)
        RuleKind.MANUFACTURER_ID -> "mfg 0x%04X".format(companyId)
        RuleKind.SERVICE_DATA -> if (text.isBlank()) "svc contains $dataPrefixHex" else "UUID $text $dataPrefixHex"
        RuleKind.APPEARANCE -> "appearance $text"
        else -> kind.name
    }
}
