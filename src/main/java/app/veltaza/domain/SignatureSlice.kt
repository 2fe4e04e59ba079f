package app.veltaza.domain

/** One signature's share of a class in the live outline: the radios that match [fleetId]. */
data class SignatureSlice(
    val fleetId: String,
    val radios: List<Sighting>,
)
