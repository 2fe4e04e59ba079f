package app.veltaza.domain

/**
 * A watched radio that has just gone quiet: the radio it was heard on, its address and the last
 * reading before it fell silent.
 */
data class QuietEdge(
    val kind: RadioKind,
    val mac: String,
    val rssi: Int,
)
