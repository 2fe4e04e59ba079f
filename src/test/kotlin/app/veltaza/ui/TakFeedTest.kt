/*
 * Checks what the TAK feed sends over UDP and what its status lines read. A datagram socket on a
 * free loopback port receives what the feed sends; takOn points the feed at that port, and
 * received() blocks for one packet or throws once the 20-second timeout passes. Each test switches
 * the feed on, causes a send or a status change, then checks the packet text or the settings page.
 */
package app.veltaza.ui

import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.veltaza.VeltazaApp
import app.veltaza.domain.Fleet
import app.veltaza.domain.MatchRule
import app.veltaza.domain.RuleKind
import app.veltaza.hearWifi
import app.veltaza.ui.screen.SettingsDriver
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The TAK feed: trusted networks' pins, its socket on the scan status page, and the card's line. */
@RunWith(RobolectricTestRunner::class)
class TakFeedTest {
    /**
     * Port 0 lets the system choose a free port; soTimeout turns a missing send into a
     * SocketTimeoutException after 20 s instead of a hang.
     */
    private val listener = DatagramSocket(0, InetAddress.getByName("127.0.0.1")).apply { soTimeout = 20_000 }

    /** Settings › TAK / CoT with the feed on, sending to [listener]. */
    private fun takOn() = SettingsDriver().open("TAK / CoT").toggle("TAK / CoT feed").also {
        it.screen.type("Host", "127.0.0.1")
        it.screen.type("Port", listener.localPort.toString())
    }

    /**
     * Reads one datagram into an 8192-byte buffer, so a longer one is cut to that size; only its
     * received length becomes text.
     */
    private fun received() = DatagramPacket(ByteArray(8192), 8192).also(listener::receive).let { String(it.data, 0, it.length) }

    @Test
    fun aTrustedNetworksWarningGoesOnTheFeedAndItsRetractionAfterForget() {
        val s = takOn()
        val app = s.activity.application as VeltazaApp
        // The watch and its warnings switch are both turned on before HomeNet is trusted.
        s.tap("Back").tap("Trusted networks monitoring").toggle("Watch trusted networks").toggle("Network warnings")
            .trustHomeNet("00:11:22:33:44:55")
        // A current location is given before the twin is heard.
        app.onFix(Location("gps").apply { latitude = 51.5; longitude = -0.12; accuracy = 5f; time = System.currentTimeMillis() })
        // Three hearings of the open twin; the uid checked below is "FW-TWIN-" followed by the
        // twin's address without colons.
        repeat(3) { app.hearWifi(listOf(homeNet("00:AA:BB:CC:DD:EE", "[ESS]"))) }
        val pin = received()
        // The first send must be the warning itself, with no "gone" in it.
        assertTrue(pin, "uid=\"FW-TWIN-00AABBCCDDEE\"" in pin && "Possible evil twin: HomeNet" in pin && "gone" !in pin)
        s.screen.settle()
        // Forgetting asks for confirmation, so the last "Forget this network" is tapped to
        // confirm.
        s.tapLast("Dismiss").tap("Back").open("Trusted networks monitoring").tap("Forget this network").tapLast("Forget this network")
        // One more hearing after forgetting, and the next packet is the retraction with the same
        // uid.
        app.hearWifi(listOf(homeNet("00:AA:BB:CC:DD:EE", "[ESS]")))
        val gone = received()
        assertTrue(gone, "uid=\"FW-TWIN-00AABBCCDDEE\"" in gone && "Veltaza · gone" in gone)
    }

    @Test
    fun scanStatusReadsTheFeedsSocketOpenOnWifi() {
        val s = takOn().toggle("Every signature")
        val app = s.activity.application as VeltazaApp
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // The active network gets Wi-Fi transport, which the status page should name as the state
        // when the socket was opened.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        // A signature for names containing "Widget", so the radio heard next matches it and
        // reaches the feed.
        app.config.addFleet(Fleet(id = "widgets", name = "Widgets", rules = listOf(MatchRule(RuleKind.NAME_CONTAINS, text = "Widget"))))
        app.devices.hearBle("D2:11:22:33:44:66", -55, advertisement("Widget-7"), now = System.currentTimeMillis(), lat = 51.5, lon = -0.12)
        assertTrue(received().contains("Widget-7"))
        s.tap("Back").tap("Scan status")
        // A fact's value is the text that follows its label on the page.
        fun fact(label: String) = s.texts().let { it[it.indexOf(label) + 1] }
        s.waitFor { fact("Last send") == "succeeded" }
        assertEquals("reaches ATAK" to "Wi-Fi connected", fact("Same phone") to fact("Socket opened while"))
    }

    @Test
    fun privacyModeTurnsTheCardsLineToPausedAtOnce() {
        val s = takOn()
        // Before any send, the card's line reads "no send yet this session".
        assertTrue(s.texts().toString(), "Feed status  ·  no send yet this session" in s.texts())
        s.tap("Back").tap("Appearance").toggle("Privacy mode").tap("Back").tap("TAK / CoT")
        assertTrue(s.texts().toString(), "Feed status  ·  paused (Privacy mode)" in s.texts())
    }
}
