package app.veltaza.domain

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The raw trace file: a file name, a header, and the body of one sample.
 */
object GnssRawFormat {
    /** The whole file name is the wall-clock moment the file was started. */
    private val NAME = Regex("gnss-(\\d{8})-(\\d{6})\\.txt")
    /**
     * UTC keeps names independent of the device time zone. The stamp has whole seconds, so
     * startedMs(fileName(t)) is t rounded down to the second.
     */
    private val STAMP = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** The file name for a file opened at [timeMillis], stamped in UTC. */
    fun fileName(timeMillis: Long): String = synchronized(STAMP) {
        // The stamp formatter is shared and SimpleDateFormat is not thread-safe.
        "gnss-${STAMP.format(Date(timeMillis))}.txt"
    }

    /**
     * This checks only the shape of the name. startedMs is what parses the stamp.
     */
    fun acceptableName(name: String): Boolean = NAME.matches(name)

    /** When [name] was started, as epoch millis, or null if the name does not match or its stamp does not parse. */
    fun startedMs(name: String): Long? {
        val m = NAME.matchEntire(name) ?: return null
        return runCatching {
            // The two groups are rejoined with '-' to fit the "yyyyMMdd-HHmmss" pattern. Any parse
            // exception becomes null through runCatching.
            synchronized(STAMP) { STAMP.parse("${m.groupValues[1]}-${m.groupValues[2]}")?.time }
        }.getOrNull()
    }

    /** The files to drop, from the front of the list, so the total fits in [limit] bytes. Takes
     *  (name, size) pairs. Never drops the last file. */
    fun victims(files: List<Pair<String, Long>>, limit: Long): List<String> {
        // With fewer than two files there is nothing droppable, because the last file is always
        // kept.
        if (files.size < 2) return emptyList()
        var total = files.sumOf { it.second }
        val out = mutableListOf<String>()
        var i = 0
        // The loop stops before the last index, so the last file is kept even when it alone
        // exceeds the limit. For example, sizes 5, 5, 5 with limit 4 drop the first two and leave
        // a total of 5.
        while (total > limit && i < files.lastIndex) {
            out.add(files[i].first)
            total -= files[i].second
            i++
        }
        return out
    }

    /** The column names of each line kind. */
    const val RAW_HEADER = "Raw,utcTimeMillis,TimeNanos,LeapSecond,TimeUncertaintyNanos,FullBiasNanos,BiasNanos,BiasUncertaintyNanos,DriftNanosPerSecond,DriftUncertaintyNanosPerSecond,HardwareClockDiscontinuityCount,Svid,TimeOffsetNanos,State,ReceivedSvTimeNanos,ReceivedSvTimeUncertaintyNanos,Cn0DbHz,PseudorangeRateMetersPerSecond,PseudorangeRateUncertaintyMetersPerSecond,AccumulatedDeltaRangeState,AccumulatedDeltaRangeMeters,AccumulatedDeltaRangeUncertaintyMeters,CarrierFrequencyHz,CarrierCycles,CarrierPhase,CarrierPhaseUncertainty,MultipathIndicator,SnrInDb,ConstellationType,AgcDb,BasebandCn0DbHz,FullInterSignalBiasNanos,FullInterSignalBiasUncertaintyNanos,SatelliteInterSignalBiasNanos,SatelliteInterSignalBiasUncertaintyNanos,CodeType,ChipsetElapsedRealtimeNanos"

    /**
     * The names and their order must match agcLine's arguments. A change on one side shifts every
     * column after it.
     */
    const val AGC_HEADER = "Agc,utcTimeMillis,TimeNanos,LeapSecond,TimeUncertaintyNanos,FullBiasNanos,BiasNanos,BiasUncertaintyNanos,DriftNanosPerSecond,DriftUncertaintyNanosPerSecond,HardwareClockDiscontinuityCount,AgcDb,CarrierFrequencyHz,ConstellationType"

    /**
     * The names and their order must match fixLine's arguments, 14 fields each.
     */
    const val FIX_HEADER = "Fix,Provider,LatitudeDegrees,LongitudeDegrees,AltitudeMeters,SpeedMps,AccuracyMeters,BearingDegrees,UnixTimeMillis,SpeedAccuracyMps,BearingAccuracyDegrees,elapsedRealtimeNanos,VerticalAccuracyMeters,MockLocation"

    /** The comment block at the top of the file. */
    fun header(): String = buildString {
        append("# Veltaza raw GNSS, recorded around a GNSS interference hit.\n")
        append("# Gain is on Agc lines when this phone reports it that way. Otherwise it is on the Raw line.\n")
        append("# \n")
        // Column lists are commented too, so every line without '#' is a Fix, Agc or Raw line.
        append("# ").append(RAW_HEADER).append('\n')
        append("# \n")
        append("# ").append(FIX_HEADER).append('\n')
        append("# \n")
        append("# ").append(AGC_HEADER).append('\n')
    }

    /** One Raw line for one satellite measurement. */
    fun rawLine(clock: GnssRawClock, sat: GnssRawSat): String = csv(
        "Raw", clock.utcTimeMillis, clock.timeNanos, clock.leapSecond, clock.timeUncertaintyNanos,
        clock.fullBiasNanos, clock.biasNanos, clock.biasUncertaintyNanos,
        clock.driftNanosPerSecond, clock.driftUncertaintyNanosPerSecond,
        clock.hardwareClockDiscontinuityCount,
        sat.svid, sat.timeOffsetNanos, sat.state, sat.receivedSvTimeNanos,
        sat.receivedSvTimeUncertaintyNanos, sat.cn0DbHz, sat.pseudorangeRateMps,
        sat.pseudorangeRateUncMps, sat.adrState, sat.adrMeters,
        sat.adrUncMeters, hz(sat.carrierFrequencyHz), sat.carrierCycles,
        sat.carrierPhase, sat.carrierPhaseUnc, sat.multipathIndicator,
        sat.snrInDb, sat.constellationType, sat.agcDb,
        sat.basebandCn0DbHz, sat.fullInterSignalBiasNanos,
        sat.fullInterSignalBiasUncNanos, sat.satelliteInterSignalBiasNanos,
        sat.satelliteInterSignalBiasUncNanos, code(sat.codeType),
        clock.elapsedRealtimeNanos,
    )

    /** One Agc line for one gain report. */
    fun agcLine(clock: GnssRawClock, agc: GnssRawAgc): String = csv(
        "Agc", clock.utcTimeMillis, clock.timeNanos, clock.leapSecond, clock.timeUncertaintyNanos,
        clock.fullBiasNanos, clock.biasNanos, clock.biasUncertaintyNanos,
        clock.driftNanosPerSecond, clock.driftUncertaintyNanosPerSecond,
        clock.hardwareClockDiscontinuityCount,
        agc.agcDb, agc.carrierFrequencyHz, agc.constellationType,
    )

    /**
     * The whole per-sample body, in file order. When the sample has Agc lines, the gain is left off
     * the Raw lines so it is written only once.
     */
    fun body(sample: GnssRawSample): String = buildString {
        // A sample without a fix writes no Fix line.
        sample.fix?.let { append(fixLine(it)) }
        sample.agcs.forEach { append(agcLine(sample.clock, it)) }
        // The order is Fix, then Agc, then Raw. The gain is nulled on a copy, so the caller's
        // sample keeps its agcDb.
        val sats = if (sample.agcs.isNotEmpty())
            sample.sats.map {
                it.copy(agcDb = null)
            }
        else
            sample.sats
        sats.forEach { append(rawLine(sample.clock, it)) }
    }

    /**
     * mock is written as 1 or 0, not true or false.
     */
    fun fixLine(fix: GnssRawFix): String = csv(
        "Fix", fix.provider, fix.latitude, fix.longitude, fix.altitudeMeters,
        fix.speedMps, fix.accuracyMeters, fix.bearingDegrees,
        fix.unixTimeMillis, fix.speedAccuracyMps, fix.bearingAccuracyDegrees,
        fix.elapsedRealtimeNanos, fix.verticalAccuracyMeters, if (fix.mock) 1 else 0,
    )

    /** The carrier frequency as a whole number of Hz, or null when it is missing or not finite. */
    private fun hz(v: Double?): Long? = v?.takeIf { it.isFinite() }?.toLong()

    /** CodeType is free text and a comma in it would shift every column after it. */
    private fun code(s: String?): String? = s?.replace(',', ' ')?.replace('\n', ' ')?.replace('\r', ' ')?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Every line carries its own trailing newline, so body joins lines with no separator.
     */
    private fun csv(vararg fields: Any?): String = fields.joinToString(",") { cell(it) } + "\n"

    /** A null is an empty field rather than the word "null", and so is a number that is not finite.
     *  Floats are written through their double value. */
    private fun cell(v: Any?): String = when (v) {
        // An empty cell keeps the column count, so later fields stay in place.
        null -> ""
        is Double -> if (v.isFinite()) v.toString() else ""
        is Float -> if (v.isFinite()) v.toDouble().toString() else ""
        else -> v.toString()
    }
}
