package app.veltaza.domain

/**
 * What the loopback "heard here" feed does with a marker.
 */
enum class TakHeardHere {
    SKIP,

    MOVE,

    REFRESH;
}
