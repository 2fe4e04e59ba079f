package app.veltaza.ui

import app.veltaza.BuildConfig
import app.veltaza.domain.CandidateExport
import app.veltaza.domain.CandidateReport

import java.time.Instant

/** The JSON for a signature candidate report, stamped with the app version
 * and the current time. */
internal fun signatureCandidateJson(report: CandidateReport, id: String): String =
    CandidateExport.json(report, id, BuildConfig.VERSION_NAME, Instant.now().toString())
