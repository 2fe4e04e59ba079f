package app.veltaza.domain

/**
 * Pure polar geometry for the radar, independent of the renderer.
 * Signal strength sets the distance from the centre: stronger (nearer) nodes sit close to the centre and weaker ones
 * toward the rim. Zoom scales the span outward so weak nodes can pass beyond the disc.
 */
object RadarPlot {
    /** Minimum / maximum zoom. */
    const val MIN_ZOOM = 1f
    const val MAX_ZOOM = 4f

    /** Clamp a zoom factor into [MIN_ZOOM, MAX_ZOOM]. */
    fun clampZoom(value: Float): Float = value.coerceIn(MIN_ZOOM, MAX_ZOOM)

    /**
     * Radius from the centre for a node at [rssi], where nearer (stronger) nodes sit closer to the centre.
     * RSSI is mapped across the span from -30 dBm (centre) to -100 dBm (rim). Zoom scales the whole span out so weak
     * nodes pass the rim; callers test [onDisc] to know whether a blip is still drawable.
     */
    fun radius(rssi: Int, radius: Float, zoom: Float = 1f): Float {
        // Clamped to 0..1, so anything stronger than -30 dBm sits at the centre band and anything
        // weaker than -100 dBm at the rim; -65 dBm gives 0.5.
        val span = (((-30) - rssi) / 70f).coerceIn(0f, 1f)
        // Unzoomed range is 0.12 to 1.0 of radius; -65 dBm at radius 100 and zoom 2 gives 112, off
        // the disc.
        return radius * (0.12f + 0.88f * span) * clampZoom(zoom)
    }

    /** True when a node at [rssi] still lies on the disc (has not zoomed past the rim). */
    fun onDisc(rssi: Int, radius: Float, zoom: Float): Boolean = radius(rssi, radius, zoom) <= radius + 0.5f
}
