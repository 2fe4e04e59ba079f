package app.veltaza.domain

/** Maps carrier frequencies to [GnssBand]s and names constellation/band pairs. */
object GnssBands {

    /** Map a carrier frequency in Hz to its logical band. A missing or non-positive frequency counts as L1; one
     * off every known band is UNKNOWN rather than aliased onto a real band. */
    fun ofHz(frequencyHz: Double?): GnssBand {
        if (frequencyHz == null || frequencyHz <= 0.0) return GnssBand.L1
        val mhz = frequencyHz / 1_000_000.0
        // Tolerance in MHz around the nearest centre. For example, 1580 MHz is 4.58 from L1, so it
        // counts as L1.
        val within = 10.0
        return listOf(
            1575.42 to GnssBand.L1,     // GPS/Galileo/QZSS L1
            1561.098 to GnssBand.B1I,   // BeiDou B1I
            1227.6 to GnssBand.L2,      // GPS/QZSS L2
            1176.45 to GnssBand.L5,     // GPS/Galileo/QZSS L5
            1207.14 to GnssBand.E5B,    // Galileo E5b
            1268.52 to GnssBand.E6,     // Galileo E6
            1278.75 to GnssBand.E6,     // QZSS L6 (same logical band)
        ).minByOrNull { kotlin.math.abs(it.first - mhz) }
            ?.takeIf { kotlin.math.abs(it.first - mhz) <= within }?.second
            ?: if (mhz in 1588.0..1616.0) GnssBand.G1 else GnssBand.UNKNOWN
    }

    /** A readable constellation and band name for [key], e.g. "Galileo E1". */
    fun label(key: BandKey): String {
        val sys = when (key.constellation) {
            1 -> "GPS"
            3 -> "GLONASS"
            6 -> "Galileo"
            5 -> "BeiDou"
            4 -> "QZSS"
            2 -> "SBAS"
            7 -> "IRNSS"
            else -> "GNSS"
        }
        val band = when (key.band) {
            // Galileo's signal on the L1 frequency is named E1.
            GnssBand.L1 -> if (key.constellation == 6) "E1" else "L1"
            GnssBand.B1I -> "B1I"
            GnssBand.G1 -> "G1"
            GnssBand.L2 -> "L2"
            GnssBand.L5 -> "L5"
            GnssBand.E5B -> "E5b"
            GnssBand.E6 -> "E6"
            GnssBand.UNKNOWN -> "band"
        }
        return "$sys $band"
    }
}
