package app.veltaza.domain

/** How one BTHome object's value is rendered. */
enum class BthomeKind { MEASUREMENT, BINARY, EVENT, TEXT, RAW, TIME, DEVICE, COMMAND }
