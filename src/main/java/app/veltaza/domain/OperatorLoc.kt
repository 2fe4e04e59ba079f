package app.veltaza.domain

/**
 * Labels for the kinds of operator position, and helpers for treating an operator altitude as
 * known or missing.
 */
object OperatorLoc {
    const val FIXED = 2
    const val LIVE = 1
    const val TAKEOFF = 0

    /**
     * A null or unrecognised kind falls back to the generic "Operator" label rather than failing.
     */
    fun label(kind: Int?) = when (kind) {
        LIVE -> "Pilot"
        FIXED -> "Fixed"
        TAKEOFF -> "Takeoff"
        else -> "Operator"
    }

    /**
     * Same fallback as label: null or unknown kinds read as plain "operator position".
     */
    fun where(kind: Int?) = when (kind) {
        LIVE -> "operator (pilot) position"
        FIXED -> "fixed operator position"
        TAKEOFF -> "takeoff position"
        else -> "operator position"
    }

    /** `true` when [alt] is present, finite and above -1000. */
    fun knownAlt(alt: Double?) = alt != null && alt.isFinite() && alt > -1000.0

    /** [alt] when known, otherwise the placeholder altitude 9999999.0. */
    fun hae(alt: Double?) = if (knownAlt(alt)) alt!! else 9999999.0
}
