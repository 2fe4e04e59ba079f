package app.veltaza.domain

/**
 * A snapshot of the serving cell as read from the modem.
 */
data class CellReading(
    val registered: Boolean = false,
    val generation: CellGen? = null,
    val identity: CellIdentity? = null,
    val pci: Int? = null,
    val channel: Int? = null,
    val signal: Int? = null,
    val timingAdvance: Int? = null,
    val emptyFields: List<CellField> = emptyList(),
    val neighborCount: Int = 0,
    /** Registration state of the second SIM. */
    val secondSimRegistered: Boolean? = null,
)
