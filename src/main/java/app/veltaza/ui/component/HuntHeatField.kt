package app.veltaza.ui.component

import androidx.compose.ui.graphics.ImageBitmap

/** A heat image together with the lat/lon bounds it covers. */
internal class HuntHeatField(
    val image: ImageBitmap,
    val north: Double,
    val west: Double,
    val south: Double,
    val east: Double,
    /** The hottest point of the field, if there is one. */
    val hotLat: Double?,
    val hotLon: Double?,
)
