package app.veltaza.ui.screen

import app.veltaza.domain.GpsSample
import app.veltaza.domain.HuntCue
import app.veltaza.domain.Rssi
import app.veltaza.domain.RssiSample
import app.veltaza.domain.Sighting

/**
 * What the hunt screen shows: the hunted radio as last heard ([device], shown under [title]),
 * whether the hunt runs ([active]), the cue of its latest reading, the trail of readings where
 * they were heard ([trail]), the phone's place ([hereLat], [hereLon]; [onGlobe] once the walk is
 * placed on a map, within [uncertaintyM]), whether the phone is held too steeply to count steps
 * ([holdFlat]), the signal's recent readings ([samples]) and the loudest this hunt ([peakRssi]).
 */
data class HuntState(
    val active: Boolean = false,
    val device: Sighting? = null,
    val title: String = "",
    val cue: HuntCue = HuntCue.WAITING,
    val trail: List<GpsSample> = emptyList(),
    val hereLat: Double? = null,
    val hereLon: Double? = null,
    val onGlobe: Boolean = false,
    val uncertaintyM: Double = 0.0,
    val holdFlat: Boolean = false,
    val samples: List<RssiSample> = emptyList(),
    val peakRssi: Int = Rssi.UNMEASURED,
)
