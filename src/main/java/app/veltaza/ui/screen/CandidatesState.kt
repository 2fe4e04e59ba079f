package app.veltaza.ui.screen

import app.veltaza.domain.CandidateReport

/**
 * The signature candidates as the screens show them: while [loading], how far the reading of the
 * log has come ([progress] 0..1 and its [progressLine]); then the [report], or the [error] that
 * stopped it or a later share or save.
 */
data class CandidatesState(
    val loading: Boolean = false,
    val progress: Float = 0f,
    val progressLine: String = "",
    val report: CandidateReport? = null,
    val error: String? = null,
)
