package app.veltaza.domain

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.MulticastSocket

/**
 * The TAK feed's rules and its sender: which sightings carry a position of their own, when a
 * heard-here pin moves, is refreshed or waits, and CoT sent over UDP to the multicast group or a
 * host the settings name, over one socket kept while the feed is on.
 */
object TakPublish {

    /** The sighting advertises a valid position of its own (a Remote ID fix). */
    fun advertisedPin(d: Sighting): Boolean = PayloadLocation.validCoord(d.payloadLat, d.payloadLon)

    /** The operator position a drone advertises, or null without a valid one. */
    fun pilotPin(d: Sighting): Pair<Double, Double>? {
        val lat = d.payloadOpLat ?: return null
        val lon = d.payloadOpLon ?: return null
        return if (PayloadLocation.validCoord(lat, lon)) lat to lon else null
    }

    /**
     * What a new hear does with a pin last sent at [last] with [lastRssi]: the first one moves it
     * here; within [TakDefaults.MIN_INTERVAL_MS] of the last send nothing goes; a louder hear moves
     * it here, nearer the source; otherwise it is refreshed where it is.
     */
    fun heardHereAction(last: Long?, lastRssi: Int?, now: Long, rssi: Int): TakHeardHere = when {
        last == null -> TakHeardHere.MOVE
        now - last < TakDefaults.MIN_INTERVAL_MS -> TakHeardHere.SKIP
        lastRssi == null || rssi > lastRssi -> TakHeardHere.MOVE
        else -> TakHeardHere.REFRESH
    }

    /**
     * The sighting's marker to send, or null when the settings leave it off the feed: an advertised
     * position (with [AppSettings.takPayloadFix]), or where the phone heard a signature's radio
     * (every signature with [AppSettings.takAllSignatures], watched ones with
     * [AppSettings.takWatchlist]).
     */
    fun marker(d: Sighting, settings: AppSettings, watchlist: List<WatchTarget>, tag: String): TakMarker? {
        if (settings.takPayloadFix && advertisedPin(d)) {
            return TakMarker(CotEvent.uid(d, tag), d.key, d.payloadLat!!, d.payloadLon!!, advertised = true, pilot = false, device = d)
        }
        val watched = watchlist.any { it.deviceKey == d.key || (it.fleetId != null && it.fleetId in d.fleetIds) }
        val wanted = (settings.takAllSignatures && d.fleetIds.isNotEmpty()) || (settings.takWatchlist && watched)
        if (!wanted || !PayloadLocation.validCoord(d.latitude, d.longitude)) return null
        return TakMarker(CotEvent.hereUid(d, tag), d.key, d.latitude!!, d.longitude!!, advertised = false, pilot = false, device = d)
    }

    /** A socket for the feed to [host]: a multicast group gets a multicast socket. */
    fun open(host: String): DatagramSocket =
        if (InetAddress.getByName(host.trim()).isMulticastAddress) MulticastSocket().apply { timeToLive = 1 } else DatagramSocket()

    /** Sends each event as one datagram to [host]:[port] over the feed's [socket]. */
    fun send(socket: DatagramSocket, host: String, port: Int, events: List<String>) {
        val address = InetAddress.getByName(host.trim())
        for (xml in events) {
            val bytes = xml.toByteArray(Charsets.UTF_8)
            socket.send(DatagramPacket(bytes, bytes.size, address, port.coerceIn(1, 65535)))
        }
    }
}
