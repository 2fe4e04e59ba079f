package app.veltaza.domain

/** The capture switch. */
enum class GnssRawMode { RECORD, OFF, PRIVACY }
