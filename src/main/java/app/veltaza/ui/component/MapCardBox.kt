package app.veltaza.ui.component

/** The on-screen bounds of one card, identified by [key]. */
internal data class MapCardBox(
    val key: String, val left: Float, val top: Float, val right: Float, val bottom: Float,
)
