package app.veltaza.domain

/** A manufacturer-specific data record: the company id and its payload as hex. */
data class MfgRecord(
    val companyId: Int,
    val dataHex: String,
)
