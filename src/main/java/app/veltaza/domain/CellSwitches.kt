package app.veltaza.domain

/**
 * The user's half of it: whether to watch at all, what is worth a notice, and how
 * long a honeymoon to grant.
 */
data class CellSwitches(
    val watch: Boolean = false,
    val warnNew: Boolean = true,
    val warnDrop: Boolean = true,
    val learnDays: Int = 3,
)
