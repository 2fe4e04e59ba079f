package app.veltaza.data

import app.veltaza.domain.MatchRule
import app.veltaza.domain.RuleKind

/**
 * A detection rule's name test as a signature rule: a sender whose advertised name starts with
 * [senderPeerPrefix] is a name glob of that prefix followed by anything.
 */
fun MatchRule(senderPeerPrefix: String, senderMatch: SenderMatch): MatchRule = when (senderMatch) {
    SenderMatch.STARTS_WITH -> MatchRule(RuleKind.NAME_GLOB, "$senderPeerPrefix*")
}
