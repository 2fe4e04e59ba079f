/*
 * Draws the bottom chrome shown under most screens: a row of five navigation tabs in a surface
 * styled like a navigation bar, with a session bar stacked above it on the live route. The route
 * string decides which tab is marked selected, what the live tab does on tap and which icon and
 * text it shows. Taps either call view model actions or navigate with launchSingleTop, so repeated
 * taps don't stack copies of a destination.
 */
package app.veltaza.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Analytics
import androidx.compose.material.icons.outlined.CellTower
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Radar
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import app.veltaza.domain.LanguageText

/**
 * Only reads state; every change goes through a viewModel callback or navController.navigate, so
 * recomposition with a new route or state redraws the tabs.
 */
@Composable
internal fun VeltazaShell(
    route: String,
    state: VeltazaUi,
    viewModel: VeltazaViewModel,
    navController: NavHostController,
) {
    // The bottom bar is hidden on the detail and hunt screens.
    if (route != "detail" && route != "hunt") {
            val currentRoute = route
            Column {
                // The session bar needs both the live route and at least one active follow filter;
                // for example, arrivalsOnly true with movingWithYou false still shows it.
                if (currentRoute == "live" && (state.filter.arrivalsOnly || state.filter.movingWithYou)) {
                    LiveSessionBar(
                        arrivalsOnly = state.filter.arrivalsOnly,
                        movingWithYou = state.filter.movingWithYou,
                        onArrivalsOnly = viewModel::toggleArrivalsOnly,
                        onMovingWithYou = viewModel::toggleMovingWithYou,
                        onDone = viewModel::resetFollowSession,
                    )
                }
                // The navigation bar insets padding keeps the tab row clear of the system
                // navigation area.
                Surface(
                    color = NavigationBarDefaults.containerColor,
                    tonalElevation = NavigationBarDefaults.Elevation,
                    modifier = Modifier
                        .fillMaxWidth()
                        .windowInsetsPadding(WindowInsets.navigationBars),
                ) {
                    // The fixed 48dp height plus 1dp top padding sets the bar's content height;
                    // tab widths come from the weights passed to each VeltazaNavTab.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 1.dp)
                            .height(48.dp),
                    ) {
                        // Computed once per composition and captured by the click lambda, so the
                        // tap behaviour matches the route the bar was drawn for.
                        val onLiveTab = currentRoute == "live"
                        VeltazaNavTab(
                            weight = 1f,
                            selected = onLiveTab,
                            // On the live screen the tab pauses or resumes the display instead of navigating.
                            onClick = {
                                if (onLiveTab) viewModel.toggleLiveDisplay()
                                else navController.navigate("live") { launchSingleTop = true }
                            },
                            icon = {
                                Icon(
                                    imageVector = when {
                                        // The icon shows the action a tap will take: while live
                                        // and running it shows Pause; once paused it shows
                                        // PlayArrow.
                                        currentRoute == "live" && !state.displayPaused -> Icons.Outlined.Pause
                                        currentRoute == "live" && state.displayPaused -> Icons.Outlined.PlayArrow
                                        else -> Icons.Outlined.CellTower
                                    },
                                    contentDescription = if (currentRoute == "live" && !state.displayPaused) {
                                        LanguageText.text("chrome.pause.display")
                                    } else {
                                        // When paused on live, the text falls back to the plain
                                        // live tab text even though the icon is PlayArrow.
                                        LanguageText.text("tab.live")
                                    },
                                )
                            },
                            label = if (currentRoute == "live" && !state.displayPaused) LanguageText.text("tab.pause") else LanguageText.text("tab.live"),
                        )
                        VeltazaNavTab(1f, currentRoute == "filters", { navController.navigate("filters") { launchSingleTop = true } }, { Icon(Icons.Outlined.Tune, LanguageText.text("tab.filters")) }, LanguageText.text("tab.filters"))
                        // The weights sum to 5.5, so this tab gets 1.45 / 5.5, about 26% of the
                        // row, versus about 18% for a weight-1 tab.
                        VeltazaNavTab(1.45f, currentRoute == "fleets", { navController.navigate("fleets") { launchSingleTop = true } }, { Icon(Icons.Outlined.Radar, LanguageText.text("tab.signatures")) }, LanguageText.text("tab.signatures"))
                        // Also selected on the candidates route, but tapping it there navigates to
                        // reports.
                        VeltazaNavTab(1f, currentRoute == "reports" || currentRoute == "candidates", { navController.navigate("reports") { launchSingleTop = true } }, { Icon(Icons.Outlined.Analytics, LanguageText.text("tab.reports")) }, LanguageText.text("tab.reports"))
                        // Marked selected on four routes, yet a tap always navigates to settings
                        // itself.
                        VeltazaNavTab(1.05f, currentRoute == "settings" || currentRoute == "radio-bookmarks" || currentRoute == "scan-status" || currentRoute == "spoken-names", { navController.navigate("settings") { launchSingleTop = true } }, { Icon(Icons.Outlined.Settings, LanguageText.text("tab.settings")) }, LanguageText.text("tab.settings"))
                    }
                }
            }
    }
}
