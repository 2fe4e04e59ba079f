package app.veltaza.domain

/**
 * Whether a feed socket opened on [birth] reaches ATAK on this same phone. The multicast loopback
 * needs a local network interface, so a socket opened with Wi-Fi or Ethernet connected reaches
 * it, while one opened with no network or on cellular only needs Wi-Fi first.
 */
fun samePhoneReachesAtak(birth: TakBirth): Boolean =
    birth == TakBirth.WIFI || birth == TakBirth.ETHERNET
