package app.veltaza.domain

// Scan status read-out: header rows, verdict, checks and the plain text
data class ScanStatusReport(
    val rows: List<Pair<HeaderTone, String>>,
    val verdict: String,
    val checks: List<String>,
    val text: String,
    val blocked: Boolean,
)
