/*
 * Shows ScanStatus.report, built from three inputs: the scan radio state, phoneFacts' snapshot of
 * the phone and filters, and takFacts' view of the TAK feed. The page lists the verdict, the radio
 * counts, the checks and the label/value rows. Each tick of the one-second clock recomposes the
 * page, which reruns both fact builders and the report. Settings and fix changes therefore appear
 * within a second.
 */
package app.veltaza.ui.screen

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import android.content.Context
import android.location.LocationManager
import app.veltaza.BuildConfig
import app.veltaza.VeltazaApp
import app.veltaza.domain.LanguageText
import app.veltaza.domain.ScanPhoneFacts
import app.veltaza.domain.ScanStatus
import app.veltaza.domain.TakDefaults
import app.veltaza.domain.TakDiagFacts
import app.veltaza.domain.TakUdpPreset
import app.veltaza.radio.WifiRadio
import app.veltaza.ui.NestedTopBar
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.nestedTabInsets
import kotlinx.coroutines.delay

/**
 * Whether scanning runs and what stops it: the scan status report over the radios heard now. A
 * one-second clock keeps the fix's age moving and rereads the phone's gates, which change in
 * Android's settings while the page is open.
 */
@Composable
fun ScanStatusScreen(ui: VeltazaUi, onBack: () -> Unit) {
    val context = LocalContext.current
    // The producer coroutine runs while the screen is in composition and is cancelled when it
    // leaves. Each assignment to value recomposes everything that reads now.
    val now by produceState(System.currentTimeMillis()) {
        while (true) {
            delay(1_000)
            value = System.currentTimeMillis()
        }
    }
    // The report counts as scanning if either ui.scanning or the radio's own flag is set. copy
    // leaves ui.scanRadio itself untouched.
    val report = ScanStatus.report(
        ui.scanRadio.copy(scanning = ui.scanning || ui.scanRadio.scanning),
        phoneFacts(context, ui, now),
        now,
        visibleCount = ui.devices.size,
        tak = takFacts(ui),
    )
    // The back button calls onBack; the screen keeps no state of its own to save on leaving.
    Scaffold(
        topBar = { NestedTopBar("Scan status") { RadioBookmarksBackButton(onBack) } },
        contentWindowInsets = nestedTabInsets,
    ) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The verdict comes first and in bold, so the overall answer stands above the details.
            Text(report.verdict, fontWeight = FontWeight.SemiBold)
            // The total is ui.devices.size, the same value passed to the report as visibleCount.
            Text("${ui.devices.size} radios: ${ui.bleNow} BLE, ${ui.wifiNow} Wi-Fi")
            // Each check is its own line, prefixed with "- ".
            report.checks.forEach { Text("- $it", style = MaterialTheme.typography.bodySmall) }
            // Each row destructures into a label and a value, drawn side by side.
            report.rows.forEach { (label, value) ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(label, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
                    Text(value, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Collects the phone, system and filter facts the report weighs.
 */
private fun phoneFacts(context: Context, ui: VeltazaUi, now: Long): ScanPhoneFacts {
    // The application context must be VeltazaApp, or the cast throws. fix may be null.
    val fix = (context.applicationContext as VeltazaApp).fix
    // isLocationEnabled is the system location switch, read here. locationPermission is a separate
    // fact, taken from ui.locationOn.
    val location = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // A fix taken at 10 000 ms before now gives gpsFixAgeMs 10 000; with no fix it is null.
    // showOnly groups as (class filter on, not excluding, at least one class) OR (signature show
    // on with some selected), since && binds tighter than ||. A class filter in exclude mode alone
    // gives false.
    return ScanPhoneFacts(
        versionName = BuildConfig.VERSION_NAME,
        versionCode = BuildConfig.VERSION_CODE,
        catalogVersion = ui.catalogVersion,
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
        androidRelease = Build.VERSION.RELEASE,
        sdkInt = Build.VERSION.SDK_INT,
        fingerprint = Build.FINGERPRINT,
        backgroundUsage = isBackgroundUsageAllowed(context),
        unrestrictedBattery = isIgnoringBatteryOptimizations(context),
        locationOn = location.isLocationEnabled,
        locationPermission = ui.locationOn,
        gpsFixAgeMs = fix?.let { now - it.time },
        wifiOsThrottled = WifiRadio.osScanThrottled(context),
        arrivalsOnly = ui.filter.arrivalsOnly,
        watchedOnly = ui.filter.watchedOnly,
        customNamesOnly = ui.filter.customNamesOnly,
        showOnly = ui.filter.run { useClassFilter && !excludeClasses && classes.isNotEmpty() || signatureShowOn() && selectedSignatureIds().isNotEmpty() },
        movingWithYou = ui.filter.movingWithYou,
        seenAtPlaces = ui.filter.seenAtPlaces,
        hideNearOwner = ui.filter.hideNearOwner,
        hideAwayOwner = ui.filter.hideAwayOwner,
        showWifi = ui.filter.showWifi,
        showBle = ui.filter.showBle,
        nameFilter = ui.filter.nameQuery.isNotBlank(),
        ouiFilter = ui.filter.ouiQuery.isNotBlank(),
    )
}

/** The TAK feed's facts: where the settings send it, its socket and how its last tick went. */
private fun takFacts(ui: VeltazaUi): TakDiagFacts {
    // Only the trimmed host decides the preset, so surrounding spaces do not turn a default host
    // into CUSTOM.
    val s = ui.settings
    // LOOPBACK maps to THIS_PHONE and HOST to LAN_MULTICAST; any other host, including an empty
    // one, maps to CUSTOM.
    val preset = when (s.takHost.trim()) {
        TakDefaults.LOOPBACK -> TakUdpPreset.THIS_PHONE
        TakDefaults.HOST -> TakUdpPreset.LAN_MULTICAST
        else -> TakUdpPreset.CUSTOM
    }
    // A status whose at is 0 counts as no send yet, and then lastSendOk is null. Otherwise
    // lastSendOk is true only when error is null.
    val sent = ui.takStatus.takeIf { it.at > 0L }
    return TakDiagFacts(enabled = s.takEnabled, preset = preset, port = s.takPort, open = ui.takSocket.open, birth = ui.takSocket.birth, lastSendOk = sent?.let { it.error == null })
}
