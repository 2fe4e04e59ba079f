/*
 * Builds the bottom row of five tabs that move between screens through the nav controller. Each
 * tab's callback is remembered so it is not rebuilt on every recomposition. The live tab also
 * reads the view model's display pause, so its icon and label double as a pause control while that
 * screen is shown. The reports and settings tabs count some related routes as their own for the
 * boolean passed to each tab.
 */
package app.veltaza.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CellTower
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.Hub
import androidx.compose.material.icons.outlined.Insights
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import app.veltaza.domain.LanguageText

@Composable
private fun ShellNavTabs(
    route: String,
    vm: VeltazaViewModel,
    nav: NavHostController,
    state: VeltazaUi,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 2.dp)
            .height(48.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Tapping the live tab while already on it toggles the display pause
        val onNavLive = remember(route, vm, nav) {
            {
                // This branch runs on the route captured when the lambda was built. Route is a
                // remember key, so the lambda is rebuilt after navigation, and a stale value
                // cannot toggle pause from another screen.
                if (route == "live") {
                    vm.toggleLiveDisplay()
                } else {
                    // launchSingleTop stops a second live entry from being pushed when live is
                    // already on top of the back stack.
                    nav.navigate("live") { launchSingleTop = true }
                }
            }
        }
        VeltazaNavTab(
            1f,
            route == "live",
            onNavLive,
            {
                // For example, live with displayPaused false gives Pause, live and paused gives
                // PlayArrow, and any other route gives CellTower whatever displayPaused holds.
                Icon(
                    imageVector = when {
                        route == "live" && !state.displayPaused -> Icons.Outlined.Pause
                        route == "live" && state.displayPaused -> Icons.Outlined.PlayArrow
                        else -> Icons.Outlined.CellTower
                    },
                    contentDescription = if (route == "live" && !state.displayPaused) {
                        LanguageText.text("chrome.pause.display")
                    } else {
                        LanguageText.text("tab.live")
                    },
                )
            },
            if (route == "live" && !state.displayPaused) {
                LanguageText.text("tab.pause")
            } else {
                LanguageText.text("tab.live")
            },
        )
        // This callback and the ones below read neither route nor state, so nav alone is their
        // key.
        val onNavFilters = remember(nav) {
            {
                nav.navigate("filters") { launchSingleTop = true }
            }
        }
        VeltazaNavTab(
            1f,
            route == "filters",
            onNavFilters,
            { Icon(Icons.Outlined.FilterAlt, contentDescription = LanguageText.text("tab.filters")) },
            LanguageText.text("tab.filters"),
        )
        val onNavFleets = remember(nav) {
            {
                nav.navigate("fleets") { launchSingleTop = true }
            }
        }
        VeltazaNavTab(
            1.45f,
            route == "fleets",
            onNavFleets,
            { Icon(Icons.Outlined.Hub, contentDescription = LanguageText.text("tab.signatures")) },
            LanguageText.text("tab.signatures"),
        )
        val onNavReports = remember(nav) {
            {
                nav.navigate("reports") { launchSingleTop = true }
            }
        }
        // The boolean is also true on "candidates", but a tap always goes to "reports".
        VeltazaNavTab(
            1f,
            route == "reports" || route == "candidates",
            onNavReports,
            { Icon(Icons.Outlined.Insights, contentDescription = LanguageText.text("tab.reports")) },
            LanguageText.text("tab.reports"),
        )
        val onNavSettings = remember(nav) {
            {
                nav.navigate("settings") { launchSingleTop = true }
            }
        }
        // The boolean is true for four routes, yet a tap from any of them navigates to "settings".
        VeltazaNavTab(
            1.05f,
            route == "settings" || route == "radio-bookmarks" || route == "scan-status" || route == "spoken-names",
            onNavSettings,
            { Icon(Icons.Outlined.Settings, contentDescription = LanguageText.text("tab.settings")) },
            LanguageText.text("tab.settings"),
        )
    }
}
