package app.veltaza.domain

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * How to decode a beacon's vendor advertisement into readable properties.
 * Serialized with kotlinx.serialization.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class FleetDecode(
    val source: DecodeSource,
    /** The vendor's custom GATT service, if any. */
    val serviceUuid: String? = null,
    /** The vendor's Manufacturer-Specific-Data company id, if any. */
    val companyId: Int? = null,
    /** For a company `source`: prepend the 2 company-id bytes to the payload
     *  before the field offsets are applied. Only written when true. */
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val includeCompanyId: Boolean = false,
    @Serializable(with = DecodeFieldListSerializer::class)
    val fields: List<DecodeField> = emptyList(),
)
