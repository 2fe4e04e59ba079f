package app.veltaza.domain

/** The live tour's revision; raising it offers the tour once more to everyone who dismissed it. */
const val LIVE_TOUR_REV = 1

/**
 * Offers the live tour once per revision: settings stamped below [LIVE_TOUR_REV] get the tour
 * offered again and the new stamp, so dismissing it then keeps it dismissed.
 */
fun offerLiveTourOnce(settings: AppSettings): AppSettings =
    if (settings.liveTourRev >= LIVE_TOUR_REV) settings
    else settings.copy(liveTourDone = false, liveTourRev = LIVE_TOUR_REV)
