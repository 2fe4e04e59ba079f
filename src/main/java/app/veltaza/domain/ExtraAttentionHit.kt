package app.veltaza.domain

/** A radio in the debrief window that matched a signature asking for extra attention. */
data class ExtraAttentionHit(
    val key: String,
    val signature: String,
    val radioLabel: String,
    val note: String,
)
