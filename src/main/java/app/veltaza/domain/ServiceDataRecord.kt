package app.veltaza.domain

// BLE advertisement service data: a service UUID and its payload as hex.
data class ServiceDataRecord(val uuid: String, val dataHex: String)
