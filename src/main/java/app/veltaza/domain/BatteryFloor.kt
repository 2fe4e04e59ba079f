package app.veltaza.domain

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The battery floor: the slow and stop rungs over the battery level, with a climb-back
 * margin so the capture rate does not flicker.
 */
object BatteryFloor {
    /** Percent steps the choosers offer; 0 is Off. */
    val SLOW_CHOICES = intArrayOf(0, 10, 15, 20, 30)
    val STOP_CHOICES = intArrayOf(0, 3, 5, 10)

    /**
     * Example: with the slow floor at 20, a slowed capture returns to normal only at 24% or more.
     * At 21–23% it stays at SAVER.
     */
    const val LIFT_POINTS = 4 // climb-back margin (percentage points), the "+4"

    /** A choice's display label — Off (value 0) reads as "Off", a number as "20%". */
    fun choiceLabel(percent: Int): String =
        if (percent <= 0) LanguageText.text("ui.off.label") else "$percent%"

    /** The choice nearest [target] — out-of-set values snap to the closest real choice. */
    fun nearest(target: Int, choices: IntArray): Int {
        // An empty array throws here. Only a strictly smaller distance replaces the best, so a tie
        // keeps the earlier choice: nearest(25, SLOW_CHOICES) is 20, not 30.
        var best = choices[0]
        var bestDistance = Int.MAX_VALUE
        for (choice in choices) {
            val distance = Math.abs(choice - target)
            if (distance < bestDistance) {
                best = choice
                bestDistance = distance
            }
        }
        return best
    }

    /**
     * The checks run in this order: floor off, no reading, charging, stop floor, slow floor
     * disabled, slow floor, climb-back. Moving a check changes which rung wins.
     */
    internal fun evaluate(
        settings: AppSettings,
        sample: BatterySample?,
        wasSlowed: Boolean,
    ): BatteryFloorResult {
        val current = settings.intensity
        if (!settings.batteryFloor) return BatteryFloorResult(BatteryFloorStep.NONE, current)

        // No reading: hold where we are, never stop blind.
        if (sample == null || sample.percent < 0) {
            // A missing or negative reading keeps a slowed capture at SAVER and never yields
            // STOPPED.
            return if (wasSlowed) BatteryFloorResult(BatteryFloorStep.SLOW, ScanIntensity.SAVER)
            else BatteryFloorResult(BatteryFloorStep.NONE, current)
        }

        // Charging always earns full speed.
        if (sample.plugged) {
            // A restore reason is attached only when leaving a slowed state, so a plain charging
            // reading records nothing.
            return BatteryFloorResult(
                BatteryFloorStep.NONE,
                current,
                if (wasSlowed) BatteryRestore.CHARGING else null,
            )
        }

        val stopAt = settings.batteryStopPct
        val slowAt = settings.batterySlowPct

        // The stop floor comes first; 0 disables a floor, and a slow floor at or under the
        // stop floor is ignored.
        if (stopAt > 0 && sample.percent <= stopAt) {
            // STOPPED keeps the current intensity; the step alone carries the stop.
            return BatteryFloorResult(BatteryFloorStep.STOPPED, current)
        }
        // Example: stop at 10 with slow at 10 (or 5) never slows. Levels above 10 run at the
        // current intensity.
        if (slowAt <= 0 || (stopAt > 0 && stopAt >= slowAt)) {
            return BatteryFloorResult(BatteryFloorStep.NONE, current)
        }

        if (sample.percent <= slowAt) {
            return BatteryFloorResult(BatteryFloorStep.SLOW, ScanIntensity.SAVER)
        }
        if (wasSlowed) {
            // Once slowed, the rung only lets go when the level clears the floor by the margin.
            if (sample.percent >= slowAt + LIFT_POINTS)
                return BatteryFloorResult(BatteryFloorStep.NONE, current, BatteryRestore.LEVEL)
            return BatteryFloorResult(BatteryFloorStep.SLOW, ScanIntensity.SAVER)
        }
        return BatteryFloorResult(BatteryFloorStep.NONE, current)
    }

    /** The "Battery floor" diagnostics row value. */
    fun diagValue(live: BatteryFloorLive): String {
        val level = if (live.percent < 0) "—" else "${live.percent}%"
        val charge = LanguageText.text(
            if (live.plugged) "ui.battery.charging" else "ui.battery.not.charging",
        )
        val step = LanguageText.text(
            when (live.step) {
                BatteryFloorStep.SLOW -> "ui.battery.step.slow"
                BatteryFloorStep.STOPPED -> "ui.battery.step.stopped"
                BatteryFloorStep.NONE -> "ui.battery.step.none"
            },
        )
        return LanguageText.text(
            "ui.battery.row",
            mapOf("n" to level, "charge" to charge, "step" to step),
        )
    }

    /** One debrief line for a battery mark. */
    fun debriefLine(mark: BatteryMark): String {
        val clock = clockUtc(mark.at)
        val level = if (mark.percent < 0) "—" else "${mark.percent}"
        val intensity = intensityLabel(mark.intensity)
        // Any kind other than SLOWED or RESTORED reads as a stop line.
        return when (mark.kind) {
            "SLOWED" -> LanguageText.text(
                "ui.battery.debrief.slowed",
                mapOf("clock" to clock, "n" to level),
            )
            "RESTORED" -> if (mark.plugged) LanguageText.text(
                "ui.battery.debrief.restored.charge",
                mapOf("clock" to clock, "intensity" to intensity),
            ) else LanguageText.text(
                "ui.battery.debrief.restored.level",
                mapOf("clock" to clock, "n" to level, "intensity" to intensity),
            )
            else -> LanguageText.text(
                "ui.battery.debrief.stopped",
                mapOf("clock" to clock, "n" to level),
            )
        }
    }

    /** The display label for an intensity name; unknown names pass through. */
    fun intensityLabel(name: String): String = when (name) {
        "SAVER" -> LanguageText.text("ui.battery.saver")
        "BALANCED" -> LanguageText.text("ui.balanced.label")
        "PERFORMANCE" -> LanguageText.text("ui.high.performance")
        else -> name
    }

    private fun clockUtc(atMillis: Long): String {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. UTC makes the
        // debrief clock independent of the device's zone.
        val fmt = SimpleDateFormat("HH:mm", Locale.US)
        fmt.timeZone = TimeZone.getTimeZone("UTC")
        return fmt.format(Date(atMillis))
    }
}
