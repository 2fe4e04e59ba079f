package app.veltaza.domain

/**
 * A radio owner read from advertising facts alone.
 */
enum class OwnerClaim { NEAR, AWAY }
