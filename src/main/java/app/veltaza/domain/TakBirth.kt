/*
 * Four values: NONE, or a cellular, Wi-Fi or Ethernet network kind.
 */
package app.veltaza.domain

enum class TakBirth { NONE, CELLULAR, WIFI, ETHERNET }
