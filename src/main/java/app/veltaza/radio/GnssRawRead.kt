package app.veltaza.radio

import android.location.GnssMeasurementsEvent
import android.location.Location
import android.os.Build
import app.veltaza.domain.GnssRawAgc
import app.veltaza.domain.GnssRawClock
import app.veltaza.domain.GnssRawFix
import app.veltaza.domain.GnssRawSample
import app.veltaza.domain.GnssRawSat

/**
 * Turns what Android reports into raw-GNSS samples for the recorder: one sample for each
 * measurement event (its clock, satellites and gain reports), and one for each location fix.
 */
object GnssRawRead {

    fun measurements(event: GnssMeasurementsEvent, wallMs: Long): GnssRawSample {
        val c = event.clock
        val clock = GnssRawClock(
            utcTimeMillis = wallMs,
            timeNanos = c.timeNanos,
            leapSecond = if (c.hasLeapSecond()) c.leapSecond else null,
            timeUncertaintyNanos = if (c.hasTimeUncertaintyNanos()) c.timeUncertaintyNanos else null,
            fullBiasNanos = if (c.hasFullBiasNanos()) c.fullBiasNanos else 0L,
            biasNanos = if (c.hasBiasNanos()) c.biasNanos else null,
            biasUncertaintyNanos = if (c.hasBiasUncertaintyNanos()) c.biasUncertaintyNanos else null,
            driftNanosPerSecond = if (c.hasDriftNanosPerSecond()) c.driftNanosPerSecond else null,
            driftUncertaintyNanosPerSecond = if (c.hasDriftUncertaintyNanosPerSecond()) c.driftUncertaintyNanosPerSecond else null,
            hardwareClockDiscontinuityCount = c.hardwareClockDiscontinuityCount,
            elapsedRealtimeNanos = if (c.hasElapsedRealtimeNanos()) c.elapsedRealtimeNanos else null,
        )
        val sats = event.measurements.map { m ->
            GnssRawSat(
                svid = m.svid,
                timeOffsetNanos = m.timeOffsetNanos,
                state = m.state,
                receivedSvTimeNanos = m.receivedSvTimeNanos,
                receivedSvTimeUncertaintyNanos = m.receivedSvTimeUncertaintyNanos,
                cn0DbHz = m.cn0DbHz,
                pseudorangeRateMps = m.pseudorangeRateMetersPerSecond,
                pseudorangeRateUncMps = m.pseudorangeRateUncertaintyMetersPerSecond,
                adrState = m.accumulatedDeltaRangeState,
                adrMeters = m.accumulatedDeltaRangeMeters,
                adrUncMeters = m.accumulatedDeltaRangeUncertaintyMeters,
                carrierFrequencyHz = if (m.hasCarrierFrequencyHz()) m.carrierFrequencyHz.toDouble() else null,
                carrierCycles = null,
                carrierPhase = null,
                carrierPhaseUnc = null,
                multipathIndicator = m.multipathIndicator,
                snrInDb = if (m.hasSnrInDb()) m.snrInDb else null,
                constellationType = m.constellationType,
                agcDb = if (m.hasAutomaticGainControlLevelDb()) m.automaticGainControlLevelDb else null,
                basebandCn0DbHz = if (m.hasBasebandCn0DbHz()) m.basebandCn0DbHz else null,
                fullInterSignalBiasNanos = if (m.hasFullInterSignalBiasNanos()) m.fullInterSignalBiasNanos else null,
                fullInterSignalBiasUncNanos = if (m.hasFullInterSignalBiasUncertaintyNanos()) m.fullInterSignalBiasUncertaintyNanos else null,
                satelliteInterSignalBiasNanos = if (m.hasSatelliteInterSignalBiasNanos()) m.satelliteInterSignalBiasNanos else null,
                satelliteInterSignalBiasUncNanos = if (m.hasSatelliteInterSignalBiasUncertaintyNanos()) m.satelliteInterSignalBiasUncertaintyNanos else null,
                codeType = if (m.hasCodeType()) m.codeType else null,
            )
        }
        // Gain reports come apart from the measurements from Android 14 on.
        val agcs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            event.gnssAutomaticGainControls.map { GnssRawAgc(it.levelDb, it.carrierFrequencyHz, it.constellationType) }
        } else {
            emptyList()
        }
        return GnssRawSample(wallMs, clock, sats, agcs, fix = null)
    }

    /**
     * A fix alone, at [wallMs] (the fix's own time): the clock carries only the fix's times, as no
     * Raw line is written for it.
     */
    fun fix(location: Location, wallMs: Long): GnssRawSample = GnssRawSample(
        wallMs = wallMs,
        clock = GnssRawClock(
            utcTimeMillis = location.time, timeNanos = location.elapsedRealtimeNanos, leapSecond = null,
            timeUncertaintyNanos = null, fullBiasNanos = 0L, biasNanos = null, biasUncertaintyNanos = null,
            driftNanosPerSecond = null, driftUncertaintyNanosPerSecond = null, hardwareClockDiscontinuityCount = 0,
            elapsedRealtimeNanos = location.elapsedRealtimeNanos,
        ),
        sats = emptyList(),
        agcs = emptyList(),
        fix = GnssRawFix(
            provider = location.provider ?: "",
            latitude = location.latitude,
            longitude = location.longitude,
            altitudeMeters = if (location.hasAltitude()) location.altitude else null,
            speedMps = if (location.hasSpeed()) location.speed else null,
            accuracyMeters = if (location.hasAccuracy()) location.accuracy else null,
            bearingDegrees = if (location.hasBearing()) location.bearing else null,
            unixTimeMillis = location.time,
            speedAccuracyMps = if (location.hasSpeedAccuracy()) location.speedAccuracyMetersPerSecond else null,
            bearingAccuracyDegrees = if (location.hasBearingAccuracy()) location.bearingAccuracyDegrees else null,
            elapsedRealtimeNanos = location.elapsedRealtimeNanos,
            verticalAccuracyMeters = if (location.hasVerticalAccuracy()) location.verticalAccuracyMeters else null,
            mock = location.isMock,
        ),
    )
}
