package app.veltaza

/**
 * Picks the fix that anchors a hunt: the primary fix with an accuracy of 8,
 * otherwise a current phone fix with a finite accuracy, otherwise null.
 */
internal fun huntStartFix(
    primary: Pair<Double, Double>?,
    phone: Pair<Double, Double>?,
    phoneFixAt: Long,
    phoneAccuracyM: Float,
    now: Long,
): Triple<Double, Double, Float>? = when {
    // The primary fix always wins, at a fixed accuracy of 8, whatever the phone reports.
    primary != null -> Triple(primary.first, primary.second, 8f)
    // A NaN or infinite accuracy rejects the phone fix. With now=100000, a fix stamped 70000 (30 s
    // old) or 104000 (4 s ahead) is still current.
    phone != null && phoneFixIsCurrent(phoneFixAt, now) &&
        phoneAccuracyM.isFinite() ->
        Triple(phone.first, phone.second, phoneAccuracyM)
    else -> null
}

/**
 * True when the phone fix is at most 30 s old and stamped at most 5 s
 * in the future.
 */
internal fun phoneFixIsCurrent(phoneFixAt: Long, now: Long): Boolean =
    now - phoneFixAt in -5000L..30000L
