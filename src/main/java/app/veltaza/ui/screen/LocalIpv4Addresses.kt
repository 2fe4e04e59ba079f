package app.veltaza.ui.screen

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * This phone's IPv4 addresses on the interfaces that are up, loopback left out, in interface
 * order: the addresses another device on the same network reaches it at (a TAK client, say).
 */
internal fun localIpv4Addresses(): List<String> = runCatching {
    NetworkInterface.getNetworkInterfaces().toList()
        .filter { it.isUp && !it.isLoopback }
        .flatMap { nic -> nic.inetAddresses.toList().filterIsInstance<Inet4Address>().mapNotNull { it.hostAddress } }
        .distinct()
}.getOrDefault(emptyList())
