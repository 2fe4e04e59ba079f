package app.veltaza.data

/** A made-up capture shown on a first run: who sent it, which rule it hit, and where it was heard. */
data class DemoSeed(
    val senderPeer: String,
    val ruleId: String,
    val rssi: Int,
    val gpsLat: Double,
    val gpsLon: Double,
    /** Metres from the phone. */
    val gpsDistance: Double,
)
