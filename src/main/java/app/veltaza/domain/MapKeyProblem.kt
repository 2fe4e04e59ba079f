package app.veltaza.domain

/**
 * What is wrong, if anything, with a basemap's key.
 */
enum class MapKeyProblem {
    /**
     * NONE is a valid state meaning no problem, not an error.
     */
    NONE,
    MISSING,
    DENIED,
    REJECTED,
    FAILED,
}
