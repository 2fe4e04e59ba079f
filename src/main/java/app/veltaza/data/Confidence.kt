package app.veltaza.data

/** How much a hit from a detection rule says: a protocol fact is high, a loose name low. */
enum class Confidence {
    LOW,
    MEDIUM,
    HIGH,
}
