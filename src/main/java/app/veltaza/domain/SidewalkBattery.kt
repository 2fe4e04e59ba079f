/*
 * Battery level taken from bits 3..4 of the second byte.
 */
package app.veltaza.domain

enum class SidewalkBattery { CRITICAL, LOW, NORMAL, RESERVED }
