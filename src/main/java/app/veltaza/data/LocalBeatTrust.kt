package app.veltaza.data

/**
 * Whether a detection rule's hits stand on their own: SAFE for a curated catalog rule, UNSAFE for
 * one the user wrote, which nobody has reviewed.
 */
enum class LocalBeatTrust {
    SAFE,
    UNSAFE,
}
