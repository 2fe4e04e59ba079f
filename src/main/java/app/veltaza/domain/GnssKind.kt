package app.veltaza.domain

/** What the GNSS watch currently believes about the radio environment. */
enum class GnssKind { INTERFERENCE, SPOOFING, MOCK }
