/*
 * Immutable state snapshot whose fields all have defaults, so FlockLayerUi() gives the starting
 * state and copy() derives changed ones.
 */
package app.veltaza.ui

data class FlockLayerUi(
    val busy: Boolean = false,
    val percent: Int = 0,
    val processing: Boolean = false,
    val savedAt: Long = 0L,
    val noticeKey: String? = null,
    val noticeCode: String = "",
    val noticeKeep: Boolean = false,
    val confirm: Boolean = false,
    val confirmUpdate: Boolean = false,
    val fullList: Boolean = true,
    val dated: Boolean = true,
    val newestEditedMs: Long = 0L
)
