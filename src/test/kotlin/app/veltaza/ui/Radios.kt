package app.veltaza.ui

import androidx.activity.viewModelOf
import app.veltaza.VeltazaApp
import app.veltaza.domain.ViewMode
import app.veltaza.hearWifi
import app.veltaza.ui.screen.SettingsDriver

/** A BLE advertisement as a phone receives it: flags, the complete local [name], and a manufacturer record ([mfgHex], company id first, little-endian). */
fun advertisement(name: String, mfgHex: String = ""): ByteArray {
    val hex = "020106" + "%02X09".format(name.length + 1) + name.toByteArray().joinToString("") { "%02X".format(it) } +
        (if (mfgHex.isEmpty()) "" else "%02XFF".format(mfgHex.length / 2 + 1) + mfgHex)
    return hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}

/** A Remote ID advertisement: service data FFFA with application code 0x0D, a counter, then one message or a pack of [messages]. */
fun remoteId(vararg messages: ByteArray): ByteArray {
    val body = messages.singleOrNull() ?: (byteArrayOf(0xF2.toByte(), 25, messages.size.toByte()) + messages.reduce(ByteArray::plus))
    return byteArrayOf((body.size + 5).toByte(), 0x16, 0xFA.toByte(), 0xFF.toByte(), 0x0D, 0) + body
}

/** A 25-byte Remote ID message of [type]; [fields] are its bytes from the second on. */
fun ridMessage(type: Int, vararg fields: Int): ByteArray =
    ByteArray(25).also { m -> m[0] = (type shl 4 or 2).toByte(); fields.forEachIndexed { i, v -> m[i + 1] = v.toByte() } }

/** A Basic ID: serial number [id] of UA type [uaType] (2, helicopter or multirotor). */
fun basicId(id: String, uaType: Int = 2) = ridMessage(0, 0x10 or uaType, *id.map { it.code }.toIntArray())

/** A Location/Vector at [lat], [lon] with [status] (3 an emergency): track 90°, 5 m/s, 30 m above the ellipsoid. */
fun ridLocation(lat: Double, lon: Double, status: Int = 2): ByteArray {
    fun le(v: Int, n: Int) = IntArray(n) { v shr (8 * it) and 0xFF }
    return ridMessage(1, status shl 4, 90, 20, 0, *le(Math.round(lat * 1e7).toInt(), 4), *le(Math.round(lon * 1e7).toInt(), 4), 0, 0, *le(2060, 2))
}

/** An access point of "HomeNet" at [bssid], advertising [capabilities]. */
fun homeNet(bssid: String, capabilities: String = "[WPA2-PSK-CCMP][ESS]") = android.net.wifi.ScanResult().apply {
    @Suppress("DEPRECATION")
    SSID = "HomeNet"
    BSSID = bssid
    level = -50
    frequency = 2437
    this.capabilities = capabilities
}

/** From a settings topic: hears "HomeNet" at [aps], then trusts them on the first one's page in Live's list, as a user does. */
fun SettingsDriver.trustHomeNet(vararg aps: String): SettingsDriver {
    val vm = viewModelOf(activity, VeltazaViewModel::class)
    vm.finishLiveTour()
    vm.setViewMode(ViewMode.LIST)
    (activity.application as VeltazaApp).hearWifi(aps.map { homeNet(it) })
    activity.onBackPressed()
    return tap("Live").tap(aps[0]).tap("Trust this network").tapLast("Trust this network")
}
