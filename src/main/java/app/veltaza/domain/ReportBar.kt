package app.veltaza.domain

/**
 * Detail is shown only for single-series rows in the text rendering.
 */
data class ReportBar(
    val label: String,
    val value: Int,
    val detail: String = "",
    /** Second series for a grouped chart; null keeps a single-series row. */
    val second: Int? = null,
)
