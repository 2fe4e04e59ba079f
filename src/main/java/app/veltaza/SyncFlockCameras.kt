package app.veltaza

import app.veltaza.data.FlockFiles
import app.veltaza.data.SensorList
import app.veltaza.domain.FlockCamera
import java.util.concurrent.CancellationException

internal fun VeltazaApp.syncFlockCameras(showPlates: Boolean, showOther: Boolean, gen: Int) {
        try {
            val loaded = ArrayList<FlockCamera>()
            // A null read or no camera list adds nothing for that list.
            if (showPlates) FlockFiles.read(filesDir, SensorList.PLATES)?.cameras?.let(loaded::addAll)
            if (showOther) FlockFiles.read(filesDir, SensorList.OTHER)?.cameras?.let(loaded::addAll)
            // A newer load started, or the layer settings changed meanwhile:
            // leave the index as it is.
            if (gen != flockLoadGen) return
            // Compares the current settings with the flags this load was started with.
            with(config.settings) {
                if (flockLayer != showPlates || sensorLayer != showOther) return
            }
            // Nothing loaded marks the index as missing rather than leaving it unloaded.
            if (loaded.isEmpty()) flockIndex.markMissing() else flockIndex.replace(loaded)
            // Publishes the revision only after the index has been replaced or marked missing.
            _flockRevision.value = flockIndex.revision
        } catch (e: CancellationException) {
            throw e // cooperative cancellation: let the owning scope unwind
        } catch (_: Exception) {
            // An unreadable file degrades to a missing layer for the current load.
            if (gen != flockLoadGen) return
            // On failure an index that is already loaded is kept. Only an unloaded one is marked
            // missing.
            if (!flockIndex.loaded) flockIndex.markMissing()
            _flockRevision.value = flockIndex.revision
        }
    }
