package app.veltaza.domain

/**
 * A proposed signature: its match rules, the class it would assign, example names and the
 * radios it was built from.
 */
data class SignatureCandidate(
    val id: String,
    val proposedName: String,
    val kind: SignatureClass,
    val radioKind: RadioKind,
    val distinctRadios: Int,
    val rules: List<MatchRule>,
    val why: String,
    val examples: List<String>,
    val extraCount: Int,
    val notes: String,
    val colorIndex: Int,
    /** The radios this candidate was built from. */
    val radios: List<LogRadio> = emptyList(),
) {
    /** Short labels of the proposed rules, joined. */
    val ruleLabel: String
        get() = rules.joinToString("  ·  ") { ruleShortLabel(it) }
}
