package app.veltaza.domain

/** AppSettings → TrustedOpt snapshot. */
fun AppSettings.trustedOpt() = TrustedOpt(
    trustedWatch, trustedDowngrade, trustedVendor, trustedAway, trustedAwayMeters, trustedFloorDbm,
    trustedLearn, trustedLearnDays, trustedBeep, trustedVoice, trustedShade,
    trustedAlertFloor.toConfidence(), trustedTak, trustedTakHold,
)
