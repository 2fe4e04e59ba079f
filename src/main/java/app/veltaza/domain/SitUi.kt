package app.veltaza.domain

/**
 * UI state: the open situation, the closed ones, and which are selected and compared.
 */
data class SitUi(
    val open: SitSummary? = null,
    val radioCount: Int = 0,
    val heardCount: Int = 0,
    val atCap: Boolean = false,
    val memoryTight: Boolean = false,
    val closed: List<SitSummary> = emptyList(),
    val selectedId: String? = null,
    val compareId: String? = null,
    /** One-line notice about the last action taken. */
    val notice: String? = null,
)
