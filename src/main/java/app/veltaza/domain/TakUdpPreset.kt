/*
 * Three UDP target choices: this phone, LAN multicast, or a custom one.
 */
package app.veltaza.domain

enum class TakUdpPreset { THIS_PHONE, LAN_MULTICAST, CUSTOM }
