/*
 * Advertising mode taken from bits 1..2 of the second byte.
 */
package app.veltaza.domain

enum class SidewalkMode { NORMAL, REGISTRATION, CONNECTION_REQUEST, RESERVED }
