package app.veltaza.domain

/**
 * The service a map key belongs to.
 */
enum class MapKeyService {
    ESRI,
    MAPTILER,
    STADIA,
    THUNDERFOREST,
}
