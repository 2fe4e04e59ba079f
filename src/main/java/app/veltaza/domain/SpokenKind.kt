package app.veltaza.domain

/**
 * One kind in a spoken camera list: its place in the order and, for a branded plate camera, the
 * brand. Internal, so FlockCameras.kt can count cameras by it.
 */
internal data class SpokenKind(val order: Int, val brand: String)
