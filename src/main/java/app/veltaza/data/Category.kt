package app.veltaza.data

/** The radio or port a detection rule is about. */
enum class Category {
    BLE,
    WIFI,
    USB,
}
