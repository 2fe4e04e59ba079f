package app.veltaza.ui

import app.veltaza.domain.PairingFlood

/**
 * Picks the given notice, or the fallback when it is null, and yields null when both are null.
 */
class VeltazaViewModelFloodNotice {
    operator fun invoke(notice: PairingFlood.Notice?, fallback: PairingFlood.Notice?): PairingFlood.Notice? =
        notice ?: fallback
}
