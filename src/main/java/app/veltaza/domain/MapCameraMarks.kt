package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Whether the map draws marks for the cameras.
 */
@Serializable(with = MapCameraMarksSerializer::class)
enum class MapCameraMarks {
    /**
     * Camera marks are drawn. Also what the retired `PATH` value and any unknown saved value
     * decode to.
     */
    VIEW,

    /**
     * No camera marks at all.
     */
    OFF;

    /** Switches to the other of the two states. */
    fun next(): MapCameraMarks =
        when (this) {
            // With only two states, calling next twice returns the starting value.
            VIEW -> OFF
            OFF -> VIEW
        }

    /** The string key describing this mode. */
    fun descriptionKey(): String =
        when (this) {
            VIEW -> "map.cameras.view"
            OFF -> "map.cameras.off"
        }

    /**
     * A non-null transient always wins, since a transient equal to saved gives the same value as
     * saved.
     */
    companion object {
        /**
         * The value to show: [transient] when it is set and differs from [saved], otherwise
         * [saved].
         */
        fun onScreen(
            transient: MapCameraMarks?,
            saved: MapCameraMarks,
        ): MapCameraMarks = if (transient == null || transient == saved) saved else transient
    }
}
