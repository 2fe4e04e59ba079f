/*
 * Decides whether a distance delta exceeds the combined accuracy bounds of two fresh readings, and
 * hold tracks how long that disagreement has lasted; callers pass the returned sinceMs back as
 * startMs, with 0 meaning no run has started.
 */
package app.veltaza.domain

object GnssPositionWitness {

  const val COARSE_ACC_M: Double = 100.0

  const val CLEAR_M: Double = 100.0

  const val HOLD_MS: Long = 15_000

  const val MAX_AGE_MS: Long = 10_000

  data class Hold(
    val sinceMs: Long,
    val on: Boolean,
  )

  fun rawDisagree(
    accM: Double,
    pseudorangeSigmaM: Double,
    deltaM: Double,
    fixAgeMs: Long,
    rawAgeMs: Long,
  ): Boolean {
    if (fixAgeMs < 0 || rawAgeMs < 0 || fixAgeMs > MAX_AGE_MS || rawAgeMs > MAX_AGE_MS) {
      return false
    }
    if (accM <= 0.0 || pseudorangeSigmaM <= 0.0 || pseudorangeSigmaM >= COARSE_ACC_M) {
      return false
    }
    if (deltaM.isInfinite() || deltaM.isNaN()) {
      return false
    }
    /**
     * Example: accM 20 and sigma 10 need a deltaM above 130.
     */
    return deltaM > accM + pseudorangeSigmaM + CLEAR_M
  }

  fun hold(disagreeing: Boolean, startMs: Long, nowMs: Long): Hold {
    if (!disagreeing || nowMs < startMs) {
      return Hold(0L, on = false)
    }
    val since = if (startMs != 0L) startMs else nowMs
    return Hold(since, nowMs - since >= HOLD_MS)
  }
}
