/*
 * A zoom decision from OfflineMapRules.zoom, either a level to walk or one of two reasons why
 * there is none.
 */
package app.veltaza.domain

/**
 * The zoom a region can be walked at: [Tiles] at a concrete level, [ZoomIn] when the request is
 * below the source's floor, [None] when no level can be walked.
 */
sealed class OfflineZoom {
    /** The requested zoom is below the source's minimum. */
    data object ZoomIn : OfflineZoom()
    /**
     * Returned when the request is more than OVERZOOM past the maximum, or when the source range
     * is empty.
     */
    data object None : OfflineZoom()

    /** Tiles are walked at zoom [z]. */
    data class Tiles(val z: Int) : OfflineZoom()
}
