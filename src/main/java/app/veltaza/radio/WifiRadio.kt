package app.veltaza.radio

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import app.veltaza.domain.InterworkingFacts
import app.veltaza.domain.RadioFacts
import app.veltaza.domain.VendorIeRecord
import java.util.Locale

/**
 * Reads the access points of a Wi-Fi scan as Android hands them over: the SSID and BSSID, the
 * capability string and what it says about security, the frequency, channel and width, and the
 * beacon's information elements (rates, 802.11u interworking, vendor elements).
 */
object WifiRadio {

    /** One access point of one scan. */
    data class Net(
        val bssid: String,
        /** The SSID; "" for a hidden network. */
        val ssid: String,
        val hidden: Boolean,
        val rssi: Int,
        val frequencyMhz: Int,
        /** The channel number of [frequencyMhz]; 0 when it is on no known band. */
        val channel: Int,
        val facts: RadioFacts,
    )

    fun read(r: ScanResult): Net {
        @Suppress("DEPRECATION")
        val ssid = r.SSID.orEmpty().let { if (it == WifiManager.UNKNOWN_SSID) "" else it }.trimEnd('\u0000')
        // A result built without its elements throws from the getter; it then has none.
        val ies = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            runCatching { r.getInformationElements() }.getOrNull().orEmpty().map { ie ->
                val buf = ie.getBytes().duplicate()
                ie.id to ByteArray(buf.remaining()).also { buf.get(it) }
            }
        } else emptyList()
        val facts = RadioFacts(
            vendorIes = ies.filter { it.first == 221 && it.second.size >= 3 }.map { (_, v) ->
                VendorIeRecord(
                    oui = v.copyOfRange(0, 3).joinToString(":") { "%02X".format(it.toInt() and 0xFF) },
                    type = if (v.size >= 4) v[3].toInt() and 0xFF else -1,
                    dataHex = if (v.size > 4) hex(v.copyOfRange(4, v.size)) else "",
                )
            },
            security = security(r.capabilities.orEmpty()),
            supportedRates = rates(ies.filter { it.first == 1 || it.first == 50 }.flatMap { it.second.toList() }),
            capabilities = r.capabilities,
            channelWidth = WIDTHS[r.channelWidth],
            wifiStandard = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) STANDARDS[r.wifiStandard] else null,
            centerFreq0 = r.centerFreq0.takeIf { it > 0 },
            centerFreq1 = r.centerFreq1.takeIf { it > 0 },
            interworking = ies.firstOrNull { it.first == 107 }?.second?.let(::interworking),
        )
        return Net(
            bssid = r.BSSID.orEmpty().uppercase(Locale.US),
            ssid = ssid,
            hidden = ssid.isEmpty(),
            rssi = r.level,
            frequencyMhz = r.frequency,
            channel = channelOf(r.frequency),
            facts = facts,
        )
    }

    /**
     * Whether Android holds this app to its foreground scan budget (four scans in two minutes).
     * The developer option can lift it from Android 11; from Android 9 to 10 it always applies.
     */
    fun osScanThrottled(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return true
        val wifi = context.applicationContext.getSystemService(WifiManager::class.java) ?: return true
        return runCatching { wifi.isScanThrottleEnabled }.getOrDefault(true)
    }

    /** The channel number of a centre frequency in the 2.4, 5 or 6 GHz band. */
    fun channelOf(mhz: Int): Int = when (mhz) {
        2484 -> 14
        in 2412..2472 -> (mhz - 2407) / 5
        in 5160..5885 -> (mhz - 5000) / 5
        in 5955..7115 -> (mhz - 5950) / 5
        else -> 0
    }

    /**
     * The authentication suites the capability string names, e.g. "[WPA2-PSK-CCMP][RSN-SAE-CCMP][ESS]"
     * gives "WPA2-PSK/WPA3-SAE"; "Open" when it names none.
     */
    private fun security(caps: String): String {
        val suites = Regex("\\[([^]]+)]").findAll(caps).map { it.groupValues[1].uppercase(Locale.US) }
            .filter { t -> listOf("WPA", "RSN", "WEP", "SAE", "OWE", "EAP").any { it in t } }
            .map { t ->
                val auth = t.split('-').getOrNull(1).orEmpty()
                when {
                    t.startsWith("WEP") -> "WEP"
                    auth.startsWith("SAE") || auth.startsWith("OWE") -> "WPA3-$auth"
                    t.startsWith("RSN") || t.startsWith("WPA2") -> "WPA2-$auth"
                    else -> t.substringBefore('-') + if (auth.isEmpty()) "" else "-$auth"
                }
            }
            .distinct().toList()
        return if (suites.isEmpty()) "Open" else suites.joinToString("/")
    }

    /** Rates in Mbps from the rate elements (units of 500 kbps); "*" marks a basic rate. */
    private fun rates(raw: List<Byte>): String? = raw.takeIf { it.isNotEmpty() }?.joinToString(", ") {
        val v = it.toInt() and 0xFF
        val mbps = (v and 0x7F) / 2.0
        (if (mbps % 1.0 == 0.0) mbps.toInt().toString() else mbps.toString()) + if (v and 0x80 != 0) "*" else ""
    }

    /** The 802.11u Interworking element: network type and flags, then venue and HESSID when present. */
    private fun interworking(v: ByteArray): InterworkingFacts? {
        if (v.isEmpty()) return null
        val b0 = v[0].toInt() and 0xFF
        val venue = v.size == 3 || v.size == 9
        val hessidAt = if (venue) 3 else 1
        return InterworkingFacts(
            networkType = b0 and 0x0F,
            internet = b0 and 0x10 != 0,
            emergency = b0 and 0x40 != 0,
            venueGroup = if (venue) v[1].toInt() and 0xFF else null,
            venueType = if (venue) v[2].toInt() and 0xFF else null,
            hessid = if (v.size >= hessidAt + 6) v.copyOfRange(hessidAt, hessidAt + 6).joinToString(":") { "%02X".format(it.toInt() and 0xFF) } else null,
        )
    }

    private fun hex(b: ByteArray): String = b.joinToString("") { "%02X".format(it.toInt() and 0xFF) }

    private val WIDTHS = mapOf(0 to "20 MHz", 1 to "40 MHz", 2 to "80 MHz", 3 to "160 MHz", 4 to "80+80 MHz", 5 to "320 MHz")

    private val STANDARDS = mapOf(
        1 to "Wi-Fi 1-3 (802.11a/b/g)",
        4 to "Wi-Fi 4 (802.11n)",
        5 to "Wi-Fi 5 (802.11ac)",
        6 to "Wi-Fi 6 (802.11ax)",
        7 to "WiGig (802.11ad)",
        8 to "Wi-Fi 7 (802.11be)",
    )
}
