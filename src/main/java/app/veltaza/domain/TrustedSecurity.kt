package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Security comparison for trusted networks: a remembered network that later
 * broadcasts *weaker* security than its captured baseline is reported as a
 * downgrade.
 */
object TrustedSecurity {

    /** Coarse crypto strength + normalised auth from an observed capability
     *  string; the unit of comparison. */
    @Serializable
    data class Mark(val rank: Int, val auth: String)

    const val REASON_OPEN = "open"          // security stripped (no protection)
    const val REASON_WEAKER = "weaker"      // weaker security than the baseline
    const val REASON_AWAY = "away"
    const val REASON_UNKNOWN = "unknown"

    const val AUTH_OPEN = "open"
    const val AUTH_PERSONAL = "personal"        // PSK / SAE — a shared password
    const val AUTH_ENTERPRISE = "enterprise"    // 802.1X / EAP / Suite-B
    const val AUTH_OWE = "owe"                  // opportunistic wireless (open + encryption)
    const val AUTH_WEP = "wep"

    /** Normalise a raw capability/cipher string into the set of [Mark]s it
     *  advertises, or an empty set when the string is null or blank. One
     *  string can yield several marks (e.g. PSK and SAE together). */
    fun parse(capability: String?): Set<Mark> {
        if (capability.isNullOrBlank()) return emptySet()
        // Upper-casing makes every token match case-insensitive.
        val s = capability.uppercase()
        val set = LinkedHashSet<Mark>()
        val wpa3 = s.contains("WPA3") || s.contains("SAE") || s.contains("OWE") || s.contains("SUITE-B")
        val wpa2 = s.contains("WPA2") || s.contains("RSN")
        // "WPA" is also a substring of "WPA2" and "WPA3", so the legacy brand counts only when no
        // newer token is present.
        val wpa1 = s.contains("WPA") && !wpa2 && !wpa3   // a bare/legacy "WPA" brand
        // Every branch runs independently: 802.1X / PSK may appear without a
        // version brand, and their rank is derived from the brand flags above.
        if (s.contains("SAE")) set.add(Mark(4, AUTH_PERSONAL))
        if (s.contains("SUITE-B")) set.add(Mark(4, AUTH_ENTERPRISE))
        if (s.contains("OWE")) set.add(Mark(4, AUTH_OWE))
        if (s.contains("802.1X") || s.contains("EAP"))
            // "[WPA2-EAP]" ranks 3 and "[WPA-EAP]" ranks 2. A bare "EAP" also ranks 3, and a
            // WPA2/WPA3 mix ranks 3 because wpa2 wins.
            set.add(Mark(if (wpa3 && !wpa2) 4 else if (wpa2) 3 else if (wpa1) 2 else 3, AUTH_ENTERPRISE))
        if (s.contains("PSK"))
            set.add(Mark(if (wpa3 && !wpa2) 4 else if (wpa2) 3 else if (wpa1) 2 else 3, AUTH_PERSONAL))
        if (s.contains("WEP")) set.add(Mark(1, AUTH_WEP))
        // A plain open label only when no security token appears at all.
        if (!s.contains("WPA") && !s.contains("RSN") && !s.contains("WEP") && !s.contains("SAE") &&
            !s.contains("OWE") && !s.contains("EAP") && !s.contains("PSK") && !s.contains("SUITE-B") &&
            (s.contains("OPEN") || s.contains("NONE") || s.contains("ESS") || s.contains("IBSS")))
            // Unrecognised strings yield an empty set, which downgrade treats as incomparable.
            set.add(Mark(0, AUTH_OPEN))
        return set
    }

    /**
     * The downgrade reason for [sighting] vs the captured [baseline], or null
     * for an equal / stronger / incomparable case.
     *
     *  - A sighting made only of open/WEP marks against a baseline without any
     *    such mark reads [REASON_OPEN] if an open mark is present, else
     *    [REASON_WEAKER].
     *  - The strongest sighting mark below the weakest baseline mark reads
     *    [REASON_OPEN] when it is rank 0, else [REASON_WEAKER].
     *  - A purely enterprise baseline answered by a personal sighting reads
     *    [REASON_WEAKER].
     */
    fun downgrade(sighting: Set<Mark>, baseline: Set<Mark>): String? {
        // No marks on either side means nothing to compare, so this is not reported.
        if (sighting.isEmpty() || baseline.isEmpty()) return null
        // Strongest rank in the sighting.
        val worstS = sighting.maxOf { it.rank }
        val weakS = sighting.filter { it.rank <= 1 }
        val weakB = baseline.any { it.rank <= 1 }
        // Only a sighting with nothing above WEP qualifies. {WEP, WPA2-PSK} falls through to the
        // rank comparison.
        if (weakS.isNotEmpty() && !weakB && sighting.all { it.rank < 2 })
            return if (weakS.any { it.rank == 0 }) REASON_OPEN else REASON_WEAKER
        // Weakest rank in the baseline.
        val bestB = baseline.minOf { it.rank }
        // Baseline {SAE 4, PSK 3} has floor 3, so a sighting {WPA-PSK 2} reads weaker. A
        // transition network dropping one mode stays silent.
        if (worstS < bestB)
            return if (worstS != 0) REASON_WEAKER else REASON_OPEN
        // Same floor: flag only enterprise → personal.
        val personalS = sighting.any { it.auth == AUTH_PERSONAL }
        val personalB = baseline.any { it.auth == AUTH_PERSONAL }
        // Mixed or personal baselines are never flagged at equal rank.
        if (!baseline.all { it.auth == AUTH_ENTERPRISE }) return null
        return if (personalS && !personalB) REASON_WEAKER else null
    }
}
