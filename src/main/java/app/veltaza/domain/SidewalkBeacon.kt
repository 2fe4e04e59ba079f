/*
 * Beacon kinds, each matched by application id plus mode.
 */
package app.veltaza.domain

enum class SidewalkBeacon { REGISTRATION, TIME_SYNC, CONNECTION_REQUEST, PRESENCE }
