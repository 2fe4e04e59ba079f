package app.veltaza.domain

import app.veltaza.radio.DeviceList
import app.veltaza.ui.basicId
import app.veltaza.ui.remoteId
import app.veltaza.ui.ridLocation
import app.veltaza.ui.ridMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Remote ID over Bluetooth as the radio list decodes it: a message pack, and single messages one advertisement at a time. */
class AstmRidTest {

    private val mac = "D2:11:22:33:44:55"
    private fun le(v: Int, n: Int) = IntArray(n) { v shr (8 * it) and 0xFF }
    private fun text(s: String) = s.map { it.code }.toIntArray()

    @Test
    fun aMessagePackGivesTheFieldsTheAppReads() {
        val s = DeviceList().hearBle(mac, -60, remoteId(
            basicId("SERIAL-1", uaType = 1),
            // A session id beside the serial number does not replace it.
            ridMessage(0, 0x42, *text("SESSION-9")),
            // Emergency status; track 10° with the east-west bit is 190°; speed 4 with the multiplier is 66.75 m/s.
            ridMessage(1, 0x33, 10, 4, 0, *le(377_749_000, 4), *le(-1_224_194_000, 4), 0, 0, *le(2060, 2)),
            ridMessage(4, 0x01, *le(377_700_000, 4), *le(-1_224_100_000, 4)),
            ridMessage(3, 0, *text("Survey")),
            ridMessage(2, 0x10, 2, 40, *le(60, 4)),
        ), now = 1_000L)
        assertEquals(listOf("SERIAL-1", "Aeroplane", "Survey", 3), listOf(s.payloadUasId, s.payloadAircraft, s.payloadSelfId, s.payloadStatus))
        assertEquals(listOf(37.7749, -122.4194, 30.0, 190.0, 66.75, 1_000L), listOf(s.payloadLat, s.payloadLon, s.payloadAlt, s.payloadHeading, s.payloadSpeed, s.payloadAt))
        assertEquals(listOf(37.77, -122.41, OperatorLoc.LIVE), listOf(s.payloadOpLat, s.payloadOpLon, s.payloadOpKind))
        assertEquals(RemoteIdAuth(type = 1, page = 0, lastPage = 2, length = 40, timestamp = 60), s.payloadAuth)
    }

    @Test
    fun singleMessagesBuildUpOneAircraft() {
        val list = DeviceList()
        fun hear(message: ByteArray, now: Long) = list.hearBle(mac, -60, remoteId(message), now)
        hear(basicId("SERIAL-1"), 1_000L)
        hear(ridLocation(37.7749, -122.4194), 2_000L)
        hear(ridMessage(2, 0x10, 3, 50, *le(60, 4)), 3_000L)
        // A later Basic ID keeps the position; the trail holds the one position heard.
        var s = hear(basicId("SERIAL-1"), 4_000L)
        assertEquals(listOf("SERIAL-1", "Helicopter or multirotor", 37.7749, 2_000L), listOf(s.payloadUasId, s.payloadAircraft, s.payloadLat, s.payloadAt))
        assertEquals(1, s.payloadTrail.size)
        // An emergency description stays until the next Self-ID says otherwise.
        hear(ridMessage(3, 1, *text("Motor failure")), 5_000L)
        s = hear(ridLocation(37.7750, -122.4194), 6_000L)
        assertEquals("Motor failure", s.payloadEmergencyText)
        assertEquals(2, s.payloadTrail.size)
        assertNull(hear(ridMessage(3, 0, *text("Survey")), 7_000L).payloadEmergencyText)
        // A later authentication page goes onto page 0's header.
        assertEquals(RemoteIdAuth(type = 1, page = 1, lastPage = 3, length = 50, timestamp = 60), hear(ridMessage(2, 0x11), 8_000L).payloadAuth)
    }
}
