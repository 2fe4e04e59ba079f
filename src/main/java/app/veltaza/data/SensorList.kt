/*
 * Each entry pairs a download source with a local file name, a size in bytes and a refill flag.
 */
package app.veltaza.data

/** The two downloaded sensor lists the app reads, to their sources. */
enum class SensorList(
    val url: String,
    val fileName: String,
    /** Expected size of the download in bytes. */
    val expectedBytes: Long,
    /** Set for the Flock plate-camera list. */
    val refillFlockOnly: Boolean,
) {
    /**
     * This is the only entry with the refill flag set, and its expected size is about forty times
     * the other list's.
     */
    PLATES(
        "https://data.dontgetflocked.com/cameras.geojson.gz",
        "flock-cameras.bin",
        37748018L,
        refillFlockOnly = true,
    ),
    OTHER(
        "https://data.example/road-sensors.geojson.gz",
        "road-sensors.bin",
        897653L,
        refillFlockOnly = false,
    ),
}
