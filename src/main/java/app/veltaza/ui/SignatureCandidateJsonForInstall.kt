package app.veltaza.ui

import app.veltaza.domain.CandidateExport
import app.veltaza.domain.CandidateReport
import java.time.Instant

/** On-device candidate export: the report as JSON, stamped with the install id, app version and current time. */
internal fun signatureCandidateJsonForInstall(report: CandidateReport, installId: String): String =
    CandidateExport.json(report, installId, "1.2.5", Instant.now().toString())
