package app.veltaza.domain

import kotlinx.serialization.Serializable

/** Where a [FleetDecode] reads its payload: the manufacturer data of a company id, or a service's data. */
@Serializable
enum class DecodeSource {
    COMPANY,
    SERVICE_DATA,
}
