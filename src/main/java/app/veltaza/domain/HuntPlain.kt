package app.veltaza.domain

/**
 * A position on the walked plain: [east], [north], and the distance walked
 * so far, [walkedM].
 */
data class HuntPlain(
    val east: Double,
    val north: Double,
    val walkedM: Double,
)
