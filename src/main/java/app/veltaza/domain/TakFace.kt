package app.veltaza.domain

/** The TAK map face content. Field names mirror the CoT `<contact>`/`<remarks>` attribute
 *  names so the builder just copies them. Null = the default for that field. */
data class TakFace(
    val callsign: String,
    val remarks: String,
    val cotType: String,
    val group: String,
    val role: String = "Team Member",
    val hae: Double = 9_999_999.0,
    val ce: Double = 9_999_999.0,
    val course: Double? = null,
    val speed: Double? = null,
    val linkUid: String? = null,
    val linkType: String? = null,
)
