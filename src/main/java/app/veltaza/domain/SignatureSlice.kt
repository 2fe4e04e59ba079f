package app.veltaza.domain

/** One signature under its class in the By class view, with the live radios it matches. */
data class SignatureSlice(val fleetId: String, val radios: List<Sighting>)
