package app.veltaza.domain

/**
 * Reads a radio's vendor payload through the decode maps of the signatures it matched
 * ([Fleet.decode]): each field is the bytes at its offset in the manufacturer data of the map's
 * company id, or in the service data of its service UUID.
 */
object SignatureFieldDecoder {
    /**
     * The decoded fields of [device] for every matched fleet in [fleets] that has a decode map, in
     * fleet and field order. A field that runs past the payload is left out, as is a fleet whose
     * source the advertisement does not carry.
     */
    fun decodeSighting(device: Sighting, fleets: List<Fleet>): List<DecodedFieldValue> =
        fleets.filter { it.id in device.fleetIds }.flatMap { fleet ->
            val decode = fleet.decode ?: return@flatMap emptyList()
            val payload = payloadOf(device, decode) ?: return@flatMap emptyList()
            decode.fields.filter { it.offset >= 0 && it.length > 0 && it.offset + it.length <= payload.length / 2 }.map { field ->
                DecodedFieldValue(
                    fleetId = fleet.id,
                    fleetName = fleet.name,
                    id = field.id,
                    label = field.label,
                    display = hexSpaced(payload.substring(field.offset * 2, (field.offset + field.length) * 2)),
                    offset = field.offset,
                    length = field.length,
                )
            }
        }

    /** The payload hex the map reads, upper-case without separators; null when absent. */
    private fun payloadOf(device: Sighting, decode: FleetDecode): String? = when (decode.source) {
        DecodeSource.COMPANY -> {
            val records = device.facts.mfgRecords.ifEmpty {
                device.manufacturerId?.let { listOf(MfgRecord(it, device.manufacturerDataHex)) }.orEmpty()
            }
            records.firstOrNull { decode.companyId == null || it.companyId == decode.companyId }?.let { r ->
                // On air the company id goes first, low byte first, e.g. 0x02F2 as "F202".
                val id = if (decode.includeCompanyId) String.format("%02X%02X", r.companyId and 0xFF, r.companyId shr 8 and 0xFF) else ""
                id + hexOnly(r.dataHex)
            }
        }
        DecodeSource.SERVICE_DATA -> {
            val want = decode.serviceUuid?.let(::uuidAliases)
            device.facts.serviceData.firstOrNull { sd -> want == null || uuidAliases(sd.uuid).any { it in want } }
                ?.let { hexOnly(it.dataHex) }
        }
    }
}
