package app.veltaza.domain

/**
 * A snapshot of outline indices: the class, the optional signature and the radio.
 */
data class OutlineSnap(val classIndex: Int, val signatureIndex: Int?, val radioIndex: Int)
