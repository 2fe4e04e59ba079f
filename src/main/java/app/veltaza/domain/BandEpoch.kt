package app.veltaza.domain

/** The spectrum-relevant part of one GNSS snapshot for one band. */
data class BandEpoch(
    val agcDb: Double?,
    val agcFromEventLevel: Boolean,
    val cn0Top3: Double?,
    val svTracked: Int,
    val cn0BySv: Map<Int, Double> = emptyMap(), // svId -> C/N0
)
