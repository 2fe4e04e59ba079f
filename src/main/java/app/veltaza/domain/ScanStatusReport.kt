package app.veltaza.domain

// Scan status read-out: fact rows (label to value), verdict, checks and the plain text
data class ScanStatusReport(
    val rows: List<Pair<String, String>>,
    val verdict: String,
    val checks: List<String>,
    val text: String,
    val blocked: Boolean,
)
