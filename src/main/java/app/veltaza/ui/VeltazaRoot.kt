package app.veltaza.ui

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.veltaza.ui.screen.MapKeyNoticeDialog
import app.veltaza.ui.screen.TrackerAlertDialog
import app.veltaza.ui.screen.CellAlertDialog
import app.veltaza.ui.screen.GnssAlertDialog
import app.veltaza.ui.screen.TrustedAlertDialog
import app.veltaza.ui.screen.SwarmNoticeDialog
import app.veltaza.ui.screen.EmergencyNoticeDialog
import app.veltaza.ui.screen.ReportsScreen
import app.veltaza.ui.screen.RadioBookmarksScreen
import app.veltaza.ui.theme.VeltazaTheme

/**
 * The app's screen: the theme, the shell (title with the radio counts and the live actions on
 * top, the tabs below) and the routes that the code navigates to. Asks for the radio
 * permissions through [onRequestPermissions] while they are missing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VeltazaRoot(vm: VeltazaViewModel, onRequestPermissions: () -> Unit) {
    val state by vm.ui.collectAsStateWithLifecycle()
    val night = state.settings.nightMode || (state.settings.nightFollowPhone && isSystemInDarkTheme())
    VeltazaTheme(nightMode = night) {
        val nav = rememberNavController()
        val route = nav.currentBackStackEntryAsState().value?.destination?.route ?: "live"
        val tourTargets = remember { mutableStateOf(TourTargets()) }
        val context = LocalContext.current
        val gnssNotice = vm.gnssNotice.collectAsStateWithLifecycle()
        val gnssProfile = vm.gnssProfile.collectAsStateWithLifecycle()
        val gnssStatus = vm.gnssStatus.collectAsStateWithLifecycle()
        LaunchedEffect(state.locationOn) { if (!state.locationOn) onRequestPermissions() }
        // The document pickers and other launchers each part needs, below its line.
        // Detail and hunt:
        val openDetail by vm.openDetail.collectAsStateWithLifecycle()
        LaunchedEffect(openDetail) {
            if (!openDetail) return@LaunchedEffect
            nav.navigate("detail") { launchSingleTop = true }
            vm.openDetail.value = false
        }
        // Filters, signatures and candidates:
        val candidateSaveLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
            uri?.let { vm.saveSignatureCandidates(it) }
        }
        // Sits, path, places and aircraft; exports:
        val export by vm.export.collectAsStateWithLifecycle()
        val saveLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
            uri?.let { vm.saveLogExport(it) }
        }
        val sitSaveLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
            uri?.let { vm.saveSitExport(it) }
        }
        LaunchedEffect(export.share) {
            val share = export.share ?: return@LaunchedEffect
            runCatching { context.startActivity(Intent.createChooser(share, export.shareTitle)) }
            vm.consumeExportNotice()
        }
        // Settings:
        KeepScreenOn(state.settings.keepScreenOn)
        val language by vm.language.collectAsStateWithLifecycle()
        // The first-run language door stands in for the app until it is passed.
        if (language.snap.showImportDoor) return@VeltazaTheme LanguageDoorContent(vm, language)
        Scaffold(
            topBar = {
                // The detail, hunt and aircraft screens draw their own bars.
                if (route != "detail" && route != "hunt" && route != "aircraft") {
                    TopAppBar(
                        title = { VeltazaShellHeaderContent(route, nav, vm, state, context, gnssNotice, gnssProfile, gnssStatus)() },
                        actions = { ShellTopBarActions(route, vm, state, tourTargets) },
                    )
                }
            },
            bottomBar = { VeltazaShell(route, state, vm, nav) },
        ) { padding ->
            // Dialogs and notices drawn over every route, below their part's line.
            // Scanning and live:
            TrackerAlertDialog(vm)
            GnssAlertDialog(vm)
            TrustedAlertDialog(vm)
            CellAlertDialog(vm)
            // Drones:
            SwarmNoticeDialog(vm)
            EmergencyNoticeDialog(vm)

            if (route == "live" && !state.settings.liveTourDone) LiveTour(tourTargets.value, vm)
            // Exports:
            ExportNotices(export, vm)
            // Settings:
            vm.mapNotice.collectAsStateWithLifecycle().value?.let { MapKeyNoticeDialog(it, vm::dismissMapNotice) }
            vm.appUpdate.collectAsStateWithLifecycle().value?.let { AppUpdateDialog(it, vm) }
            NavHost(nav, startDestination = "live", modifier = Modifier.padding(padding)) {
                // Each route as its screen joins the build, below its part's line.
                // Live:
                composable("live") { ShellRouteContent(state, vm, nav)(this, it) }
                // Detail and hunt:
                composable("detail") { DeviceDetailRoute(state, nav, vm)(this, it) }
                composable("hunt") { entry -> val scope = this; with(HuntRoute(state, vm, nav)) { scope(entry) } }
                // Filters, signatures and candidates:
                composable("filters") { VeltazaShellFiltersRoute(state, vm)(this, it) }
                composable("fleets") { VeltazaShellFleetsRoute(state, vm, nav)(this, it) }
                composable("candidates") { entry -> val scope = this; with(CandidatesRoute(vm, state, nav, candidateSaveLauncher)) { scope(entry) } }
                // Sits, path, places and aircraft; exports:
                composable("reports") { ReportsRouteContent(state, vm, saveLauncher, sitSaveLauncher, nav, vm.export.collectAsStateWithLifecycle())(this, it) }
                composable("aircraft") { AircraftRecordRoute(state, vm, nav)(this, it) }
                // Settings:
                composable("settings") { SettingsRouteContent(state, vm, nav)(this, it) }
                composable("radio-bookmarks") { RadioBookmarksScreen(state, vm, nav) }
                composable("spoken-names") { SpokenNamesRouteContent(state, vm, nav)(this, it) }
                composable("scan-status") { ScanStatusRouteContent(state, nav)(this, it) }
            }
        }
    }
}
