package app.veltaza.domain

/** Attribution line for OpenStreetMap data. */
object FlockCredit {
    /**
     * append skips any base already mentioning OpenStreetMap, not only one holding this line.
     */
    const val LINE = "© OpenStreetMap contributors"
    const val URL = "https://www.openstreetmap.org/copyright"

    /** Appends the credit to base when asked and not already present. */
    fun append(base: String, credit: Boolean): String =
        if (credit && !base.contains("OpenStreetMap")) "$base · $LINE" else base

}
