package app.veltaza.domain

/** One decoded BTHome object. */
data class BthomeObject(
    val id: Int,
    val ordinal: Int,
    val name: String,
    val kind: BthomeKind,
    val numberText: String = "",
    val unit: String = "",
    val state: Int? = null,
    val text: String = "",
    val rawHex: String = "",
    val byteCount: Int = 0,
    /** Time objects only: epoch seconds, rendered in the viewing zone. */
    val epochSeconds: Long? = null,
)
