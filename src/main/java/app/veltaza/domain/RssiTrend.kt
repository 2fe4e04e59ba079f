package app.veltaza.domain

/** Coarse RSSI trend. */
enum class RssiTrend { UP_FAST, UP, FLAT, DOWN, DOWN_FAST, UNKNOWN }
