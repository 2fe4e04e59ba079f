/*
 * Result of one candidate search: the families found, plus counts of radios seen, radios left
 * unmatched, and radios skipped for each reason.
 */
package app.veltaza.domain

data class CandidateReport(
    val families: List<SignatureCandidate>,
    val uniqueRadios: Int,
    val unmatchedRadios: Int,
    val skippedRandomized: Int,
    val skippedHouseLike: Int,
    val skippedOther: Int,
    val sourceLabel: String = "Rotating log",
)
