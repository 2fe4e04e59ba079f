package app.veltaza.data

import app.veltaza.domain.MatchRule

/**
 * One detection: what it finds, how far its hits are trusted, the added group that an overlay
 * toggle switches it with ([ruleGroup], an ADDED_GROUP_* value), and the rules that match it. A
 * rule whose [matches] are empty is known by id and group only and finds nothing on its own.
 */
data class DetectionRule(
    val id: String,
    val category: Category,
    val confidence: Confidence,
    val displayName: String,
    val notes: String = "",
    val trust: LocalBeatTrust = LocalBeatTrust.SAFE,
    val ruleGroup: String,
    val matches: List<MatchRule> = emptyList(),
)
