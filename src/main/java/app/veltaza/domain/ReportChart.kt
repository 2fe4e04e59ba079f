/*
 * Holds the rows of a bar chart and renders them as plain text, one line per row under an optional
 * caption.
 */
package app.veltaza.domain

data class ReportChart(
    val rows: List<ReportBar>,
    /** True when two series (Wi-Fi, BLE) are grouped. */
    val split: Boolean = false,
    val caption: String = "",
) {
    /** Plain-text rendering of the chart. */
    fun asText(): String = buildString {
        if (caption.isNotBlank()) appendLine(caption)
        for (row in rows) {
            // A single-series row shows label, value and optional detail, two spaces apart; a
            // grouped row shows the Wi-Fi value then the second value as BLE, and omits detail.
            if (row.second == null) {
                append(row.label).append("  ").append(row.value)
                if (row.detail.isNotBlank()) append("  ").append(row.detail)
                appendLine()
            } else {
                append(row.label).append(": ").append(row.value)
                    .append(" ").append(LanguageText.text("ui.wi.fi")).append(" ").append(row.second).append(" BLE")
                appendLine()
            }
        }
    }.trimEnd()
}
