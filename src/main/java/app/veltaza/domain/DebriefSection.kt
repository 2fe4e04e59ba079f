package app.veltaza.domain

/** One numbered section of a [DebriefDoc]: its text, an optional chart, and text after the chart. */
data class DebriefSection(
    val number: Int,
    val title: String,
    val body: String,
    val chart: ReportChart? = null,
    val after: String = "",
)
