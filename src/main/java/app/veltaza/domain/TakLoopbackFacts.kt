package app.veltaza.domain

/**
 * The loopback-relevant facts: whether the feed is open, its birth, and how the last send went.
 */
data class TakLoopbackFacts(
    /** The loopback feed is open. */
    val open: Boolean = false,
    /** The loopback feed's birth, null when unknown. */
    val birth: TakBirth? = null,
    /** Whether the most recent send got through; null while no send has been attempted. */
    val lastSendOk: Boolean? = null,
)
