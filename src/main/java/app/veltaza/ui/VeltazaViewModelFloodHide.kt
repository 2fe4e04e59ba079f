/*
 * Merges two flood-hide states: the episode flag is on if either is on, and the keys of both are
 * combined.
 */
package app.veltaza.ui

import app.veltaza.domain.PairingFlood

class VeltazaViewModelFloodHide {
    operator fun invoke(
        hide: PairingFlood.FloodHide,
        other: PairingFlood.FloodHide
    ): PairingFlood.FloodHide =
        PairingFlood.FloodHide(
            hide.episodeOn || other.episodeOn,
            when {
                // When one side has no keys, the other side's keys are returned unchanged, so
                // empty plus {a} gives {a}.
                other.keys.isEmpty() -> hide.keys
                hide.keys.isEmpty() -> other.keys
                else -> hide.keys + other.keys
            }
        )
}
