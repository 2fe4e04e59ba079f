package app.veltaza.domain

/**
 * How the radio on the detail screen stands as a signature family: [SINGLE] when no other radio
 * shares its on-air id, [FAMILY] when two or more do (a candidate for a new signature), [CATALOG]
 * when a catalog signature already covers them.
 */
enum class FamilyVerdict { SINGLE, FAMILY, CATALOG }
