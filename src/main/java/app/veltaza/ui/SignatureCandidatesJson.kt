package app.veltaza.ui

import app.veltaza.BuildConfig
import app.veltaza.domain.CandidateExport
import java.time.Instant

/** The candidates' JSON export, every family for a null [scope] or the one with that id; null before a report. */
internal fun VeltazaViewModel.signatureCandidatesJson(scope: String?): String? {
    val report = candidates.value.report ?: return null
    return if (scope != null) signatureCandidateJson(report, scope)
    else CandidateExport.json(report, null, BuildConfig.VERSION_NAME, Instant.now().toString())
}
