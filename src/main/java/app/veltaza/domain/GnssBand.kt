package app.veltaza.domain

/** A logical GNSS signal band; [UNKNOWN] for a carrier outside every known band. */
enum class GnssBand {
    L1,
    B1I,
    G1,
    L2,
    L5,
    E5B,
    E6,
    /**
     * Given to carriers over 10 MHz from every listed centre and outside G1.
     */
    UNKNOWN,
}
