package app.veltaza.domain

/** One value inside a field's raw bytes. */
data class DecodedFieldValue(
    val fleetId: String,
    val fleetName: String,
    val id: String,
    val label: String,
    val display: String,
    val offset: Int,
    val length: Int,
    val number: Double? = null,
    val note: String = "",
    val live: Boolean = false,
    val emphasis: Boolean = false,
)
