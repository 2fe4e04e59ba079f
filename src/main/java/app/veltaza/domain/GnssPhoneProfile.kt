package app.veltaza.domain

import kotlin.math.sqrt
import kotlinx.serialization.Serializable

/**
 * What a calibration learned about this phone's own GNSS receiver, kept by GnssProfileStore. The
 * interference check waits for one, because a drop means something only against how this phone
 * hears the sky when nothing is wrong.
 */
@Serializable
data class GnssPhoneProfile(
    val grade: GnssCalGrade,
    val calibratedAtMs: Long,
    /** The signal at calibration: the median over the epochs of the four strongest C/N0, dB-Hz. */
    val cn0DbHz: Double,
    /** How far the receiver's AGC wandered during the calibration, dB; null when not reported. */
    val agcWanderDb: Double?,
) {
    /** A Poor phone's GPS is too coarse for an interference alert: it only tags the path. */
    val suppressAlerts: Boolean get() = grade == GnssCalGrade.POOR

    companion object {
        private const val MIN_EPOCHS = 30
        private const val MIN_SATELLITES = 4.0
        private const val MIN_CN0_DBHZ = 25.0
        private const val MOVED_M = 50.0
        private const val MOVING_MPS = 1.0

        /**
         * Why [attempt] cannot make a profile, as the language key of the advice to show, or null
         * when it can. The checks run from the plainest cause to the subtlest.
         */
        fun refusalKey(attempt: GnssCalAttempt): String? {
            val fixes = attempt.fixes
            return when {
                fixes.isEmpty() -> "ui.no.gps.fix.stand"
                attempt.epochs.size < MIN_EPOCHS -> "ui.not.enough.gps.readings"
                fixes.any { Geo.meters(fixes[0].lat, fixes[0].lon, it.lat, it.lon) > MOVED_M } ||
                    median(fixes.map { it.speedMps.toDouble() }) > MOVING_MPS -> "ui.phone.was.moving.stand"
                median(attempt.epochs.map { it.cn0DbHz.size.toDouble() }) < MIN_SATELLITES ->
                    "ui.too.few.satellites.stand"
                median(signal(attempt)) < MIN_CN0_DBHZ -> "ui.gps.signal.was.too"
                else -> null
            }
        }

        /**
         * The profile of an attempt [refusalKey] accepts, stamped [nowMs]. The grade says how far
         * the phone's own signal wanders epoch to epoch with nothing wrong (a drop smaller than
         * that cannot be told from it) and how coarse its fixes are.
         */
        fun of(attempt: GnssCalAttempt, nowMs: Long): GnssPhoneProfile {
            val signal = signal(attempt)
            val wander = spread(signal)
            val accuracy = median(attempt.fixes.map { it.accM.toDouble() })
            val grade = when {
                wander <= 1.0 && accuracy <= 10.0 -> GnssCalGrade.GOOD
                wander <= 2.5 && accuracy <= 25.0 -> GnssCalGrade.FAIR
                else -> GnssCalGrade.POOR
            }
            val agc = attempt.epochs.mapNotNull { it.agcDb }
            return GnssPhoneProfile(grade, nowMs, median(signal), agc.takeIf { it.size > 1 }?.let(::spread))
        }

        /** Per epoch with any satellite, the mean C/N0 of its four strongest. */
        private fun signal(attempt: GnssCalAttempt): List<Double> = attempt.epochs
            .filter { it.cn0DbHz.isNotEmpty() }
            .map { it.cn0DbHz.sortedDescending().take(4).average() }

        private fun median(values: List<Double>): Double {
            if (values.isEmpty()) return 0.0
            val sorted = values.sorted()
            val mid = sorted.size / 2
            return if (sorted.size % 2 == 1) sorted[mid] else (sorted[mid - 1] + sorted[mid]) / 2
        }

        /** Standard deviation; 0 for fewer than two values. */
        private fun spread(values: List<Double>): Double {
            if (values.size < 2) return 0.0
            val mean = values.average()
            return sqrt(values.sumOf { (it - mean) * (it - mean) } / values.size)
        }
    }
}
