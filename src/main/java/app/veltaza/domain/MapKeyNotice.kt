package app.veltaza.domain

/** A key problem and the basemap it concerns. */
data class MapKeyNotice(
    val basemap: MapBasemap,
    val problem: MapKeyProblem,
)
