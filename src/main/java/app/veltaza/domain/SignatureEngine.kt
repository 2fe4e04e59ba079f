package app.veltaza.domain

import java.util.Locale

/**
 * The ids of the signatures [s] matches, in catalog order. A fleet hits when one of its enabled
 * rules hits, or every one of them with [Fleet.matchAny] off; a fleet with no enabled rule never
 * hits.
 */
fun signatureIds(s: Sighting, fleets: List<Fleet>): Set<String> = fleets.filter { f ->
    val rules = f.rules.filter { it.enabled }
    rules.isNotEmpty() && if (f.matchAny) rules.any { ruleHits(s, it) } else rules.all { ruleHits(s, it) }
}.mapTo(LinkedHashSet()) { it.id }

/** One rule against one radio; a rule this build cannot read ([MatchRule.foreign]) or one for the other radio never hits. */
internal fun ruleHits(s: Sighting, r: MatchRule): Boolean {
    if (r.foreign != null || (r.radio != null && r.radio != s.kind)) return false
    val mfg = s.facts.mfgRecords.ifEmpty { listOfNotNull(s.manufacturerId?.let { MfgRecord(it, s.manufacturerDataHex) }) }
    return when (r.kind) {
        RuleKind.OUI -> hexOnly(r.text).let { it.length == 6 && hexOnly(s.mac).startsWith(it) }
        RuleKind.MAC_PREFIX -> hexOnly(r.text).let { it.isNotEmpty() && hexOnly(s.mac).startsWith(it) }
        RuleKind.NAME_CONTAINS -> TextMatch.contains(s.name, r.text)
        RuleKind.NAME_GLOB -> TextMatch.glob(s.name, r.text)
        RuleKind.SERVICE_UUID -> uuidAliases(r.text).let { want ->
            r.text.isNotBlank() && (s.serviceUuids + s.facts.serviceData.map { it.uuid }).any { u -> u.uuidAliases().any { it in want } }
        }
        RuleKind.SERVICE_DATA -> serviceDataHits(s, if (r.text.isBlank()) emptySet() else uuidAliases(r.text), hexOnly(r.dataPrefixHex), false)
        RuleKind.MANUFACTURER_ID -> mfg.any { it.companyId == r.companyId }
        RuleKind.MANUFACTURER_DATA -> mfg.any { it.companyId == r.companyId && hexOnly(it.dataHex).startsWith(hexOnly(r.dataPrefixHex)) }
        RuleKind.RADIO_KIND -> if (r.text.isBlank()) r.radio == s.kind else r.text.trim().equals(s.kind.name, ignoreCase = true)
        RuleKind.HIDDEN_SSID -> s.kind == RadioKind.WIFI && s.hiddenSsid
        RuleKind.VENDOR_IE_OUI -> hexOnly(r.text).let { want ->
            want.isNotEmpty() && (s.facts.vendorIes.map { it.oui } + s.vendorIeOuis).any { hexOnly(it) == want }
        }
        RuleKind.APPEARANCE -> appearanceHits(s, r.text)
    }
}

/* ---------- sub-attribute helpers ---------- */

/** A category-only appearance (low six bits zero) matches any subcategory; otherwise the value must match exactly. */
internal fun appearanceHits(s: Sighting, spec: String): Boolean {
    val want = appearanceCode(spec) ?: return false
    val got = s.facts.appearance ?: return false
    // Example: spec 0x0140 has its low six bits zero, so any value from 0x0140 to 0x017F matches;
    // spec 0x0141 matches only 0x0141.
    return if (want and 0x3F == 0) got and 0xFFC0 == want and 0xFFC0 else got == want
}

/** Parses a hex appearance value, with optional 0x prefix, masked to 16 bits. */
private fun appearanceCode(spec: String): Int? {
    val clean = spec.trim().removePrefix("0x").removePrefix("0X")
    if (clean.isEmpty()) return null
    // Values wider than 16 bits keep only their low 16 bits; non-hex text gives null, so the rule
    // never hits.
    return clean.toIntOrNull(16)?.and(0xFFFF)
}

/**
 * Service Data payload match. `aliases` scopes the match to the given UUIDs; empty matches any
 * UUID. Without `reverseBytes` the payload must start with `spec`; with it, the payload must
 * contain `spec` or its byte-reversed form.
 */
internal fun serviceDataHits(s: Sighting, aliases: Set<String>, spec: String, reverseBytes: Boolean): Boolean {
    // Odd-length or palindromic specs add no second variant; "0102" also tries "0201".
    val variants = if (reverseBytes) reverseHexBytes(spec).let { r -> if (r.isEmpty() || r == spec) listOf(spec) else listOf(spec, r) } else listOf(spec)
    return s.facts.serviceData.any { sd ->
        (aliases.isEmpty() || sd.uuid.uuidAliases().any { it in aliases }) &&
            hexOnly(sd.dataHex).let { got -> if (reverseBytes) variants.any { got.contains(it) } else got.startsWith(spec) }
    }
}

/** Reverses the byte order of a normalized hex string; empty if it isn't a whole number of bytes. */
private fun reverseHexBytes(hex: String): String {
    val h = hexOnly(hex)
    // Copies two-character pairs from the end, so "A1B2C3" becomes "C3B2A1".
    return if (h.length < 2 || h.length % 2 != 0) "" else buildString(h.length) { for (i in h.length downTo 2 step 2) append(h, i - 2, i) }
}

/** MAC and hex shown with colons, spaces, or mixed case normalize to the same comparable value. */
internal fun hexOnly(value: String): String =
    if (value.none { it == '-' || it == ':' || !it.isLetterOrDigit() }) value.uppercase(Locale.ROOT)
    else buildString(value.length) { for (c in value) if (c.isLetterOrDigit()) append(c.uppercaseChar()) }
