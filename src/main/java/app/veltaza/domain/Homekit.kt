package app.veltaza.domain

/**
 * Reads the HomeKit accessory advertisement.
 *
 * Bit 0 of the status flags byte is clear when the accessory is paired. Bytes
 * 1..6 hold the device id, bytes 7..8 the category (little endian), followed by
 * the optional state number, configuration number, version and setup hash.
 */
object Homekit {

  fun readValue(data: ByteArray): HomekitFacts? {
    // Nine bytes cover the flags byte, the six id bytes and the two category bytes. Anything
    // shorter yields null.
    if (data.size < 9) return null
    // Each optional field needs its full width: state number 11 bytes, config 12, version 13,
    // setup hash 17.
    return HomekitFacts(
        paired = (data[0].toInt() and 0x01) == 0,
        category = u16le(data, 7),
        deviceId = (1..6).joinToString(":") { "%02X".format(data[it].toInt() and 0xFF) },
        stateNumber = if (data.size >= 11) u16le(data, 9) else null,
        configNumber = if (data.size >= 12) data[11].toInt() and 0xFF else null,
        version = if (data.size >= 13) data[12].toInt() and 0xFF else null,
        setupHash = data.size >= 17,
    )
  }

  /**
   * Masking with 0xFF stops negative bytes sign-extending. For example, bytes 0x05, 0x00 read as
   * 5.
   */
  private fun u16le(bs: ByteArray, i: Int): Int = (bs[i].toInt() and 0xFF) or ((bs[i + 1].toInt() and 0xFF) shl 8)

  /** Display name of a HomeKit accessory category. */
  fun name(n: Int): String = when (n) {
    // Numbers not listed, such as 18 or 24, fall back to the "category {n}" text.
    0 -> "Bridged accessory"
    1 -> "Other"
    2 -> "Bridge"
    3 -> "Fan"
    4 -> "Garage door opener"
    5 -> "Lighting"
    6 -> "Lock"
    7 -> "Outlet"
    8 -> "Switch"
    9 -> "Thermostat"
    10 -> "Sensor"
    11 -> "Security system"
    12 -> "Door"
    13 -> "Window"
    14 -> "Window covering"
    15 -> "Programmable switch"
    16 -> "Range extender"
    17 -> "IP camera"
    19 -> "Air purifier"
    20 -> "Heater"
    21 -> "Air conditioner"
    22 -> "Humidifier"
    23 -> "Dehumidifier"
    28 -> "Sprinkler"
    29 -> "Faucet"
    30 -> "Shower system"
    else -> LanguageText.text("hk.category.n", mapOf("n" to n.toString()))
  }
}
