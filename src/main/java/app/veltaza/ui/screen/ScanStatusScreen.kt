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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import android.content.Context
import android.location.LocationManager
import app.veltaza.BuildConfig
import app.veltaza.domain.LanguageText
import app.veltaza.domain.ScanPhoneFacts
import app.veltaza.domain.ScanStatus
import app.veltaza.ui.NestedTopBar
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.nestedTabInsets

/** Whether scanning runs and what stops it: the scan status report over the radios heard now. */
@Composable
fun ScanStatusScreen(ui: VeltazaUi, onBack: () -> Unit) {
    val context = LocalContext.current
    val report = ScanStatus.report(
        ui.scanRadio.copy(scanning = ui.scanning || ui.scanRadio.scanning),
        phoneFacts(context, ui),
        System.currentTimeMillis(),
        visibleCount = ui.devices.size,
    )
    Scaffold(
        topBar = { NestedTopBar("Scan status") { RadioBookmarksBackButton(onBack) } },
        contentWindowInsets = nestedTabInsets,
    ) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(report.verdict, fontWeight = FontWeight.SemiBold)
            Text("${ui.devices.size} radios: ${ui.bleNow} BLE, ${ui.wifiNow} Wi-Fi")
            report.checks.forEach { Text("- $it", style = MaterialTheme.typography.bodySmall) }
            report.rows.forEach { (label, value) ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(label, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
                    Text(value, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

private fun phoneFacts(context: Context, ui: VeltazaUi): ScanPhoneFacts {
    val location = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    return ScanPhoneFacts(
        versionName = BuildConfig.VERSION_NAME,
        versionCode = BuildConfig.VERSION_CODE,
        catalogVersion = ui.catalogVersion,
        manufacturer = Build.MANUFACTURER,
        model = Build.MODEL,
        androidRelease = Build.VERSION.RELEASE,
        sdkInt = Build.VERSION.SDK_INT,
        fingerprint = Build.FINGERPRINT,
        backgroundUsage = true,
        unrestrictedBattery = false,
        locationOn = location.isLocationEnabled,
        locationPermission = ui.locationOn,
        gpsFixAgeMs = null,
        wifiOsThrottled = false,
        arrivalsOnly = ui.filter.arrivalsOnly,
        watchedOnly = ui.filter.watchedOnly,
        customNamesOnly = ui.filter.customNamesOnly,
        showOnly = false,
        movingWithYou = ui.filter.movingWithYou,
        seenAtPlaces = false,
        hideNearOwner = false,
        hideAwayOwner = false,
        showWifi = ui.filter.showWifi,
        showBle = ui.filter.showBle,
        nameFilter = false,
        ouiFilter = false,
    )
}
