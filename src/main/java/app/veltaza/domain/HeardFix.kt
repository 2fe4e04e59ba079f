package app.veltaza.domain

/** A facts record plus the phone location, when one was known. */
data class HeardFix(
    val facts: RadioFacts,
    val phoneLat: Double? = null,
    val phoneLon: Double? = null,
)
