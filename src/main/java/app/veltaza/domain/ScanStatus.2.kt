package app.veltaza.domain

// Header tone and text for each radio box.
fun wifiHeader(scanning: Boolean, locationGranted: Boolean, radio: ScanRadioFacts): Pair<HeaderTone, String> = when {
    // Order matters: the first true branch wins, so a radio that is off reads OFF even without
    // location permission.
    !radio.wifiOn -> HeaderTone.OFF to LanguageText.text("header.wifi.off")
    !scanning -> HeaderTone.IDLE to LanguageText.text("header.wifi.idle")
    !locationGranted -> HeaderTone.PROBLEM to LanguageText.text("header.wifi.location")
    radio.wifiWaitingOnOs -> HeaderTone.PROBLEM to LanguageText.text("header.wifi.wait")
    else -> HeaderTone.HEALTHY to LanguageText.text("header.wifi.on")
}

fun gpsHeader(
    enabled: Boolean,
    fixAcquired: Boolean,
    running: Boolean,
    statusLine: String,
    alert: Boolean,
): Pair<HeaderTone, String>? = when {
    // Null means no GPS row; the other radios always return one.
    !enabled -> null
    alert -> HeaderTone.PROBLEM to LanguageText.text("header.gps.alert")
    // Exact match, so reworded status text falls through to later branches.
    statusLine == "GNSS paused by the phone" -> HeaderTone.IDLE to LanguageText.text("header.gps.paused")
    // Without a fix, only "armed" or a line starting "AGC not available" is HEALTHY; any other
    // status is IDLE with the same text.
    running && !fixAcquired -> (if (statusLine == "armed" || statusLine.startsWith("AGC not available")) HeaderTone.HEALTHY else HeaderTone.IDLE) to LanguageText.text("header.gps.on")
    else -> HeaderTone.IDLE to LanguageText.text("header.gps.on")
}

fun bleHeader(scanning: Boolean, locationGranted: Boolean, radio: ScanRadioFacts): Pair<HeaderTone, String> = when {
    !radio.bleOn -> HeaderTone.OFF to LanguageText.text("header.ble.off")
    !scanning -> HeaderTone.IDLE to LanguageText.text("header.ble.idle")
    !locationGranted -> HeaderTone.PROBLEM to LanguageText.text("header.ble.location")
    radio.bleRetrying -> HeaderTone.PROBLEM to LanguageText.text("header.ble.wait")
    radio.bleRunning || radio.bleParked || radio.bleRetrying || radio.bleStarting -> HeaderTone.HEALTHY to LanguageText.text("header.ble.on")
    else -> HeaderTone.PROBLEM to LanguageText.text("header.ble.wait")
}
