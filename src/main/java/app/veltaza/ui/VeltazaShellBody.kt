/*
 * Draws the bottom chrome under each screen: an optional live-session bar above a
 * navigation-bar-styled surface filled by shellNavContent, with the route choosing what appears
 * and filter toggles forwarded to the view model.
 */
package app.veltaza.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.WindowInsets
import androidx.navigation.NavHostController

@Composable
private fun ShellBody(
    route: String,
    state: VeltazaUi,
    vm: VeltazaViewModel,
    nav: NavHostController,
) {
    // The "detail" and "hunt" routes get neither bar, because nothing is emitted.
    if (route == "detail" || route == "hunt") return
    Column {
        // The session bar shows only on "live" with at least one filter on; arrivalsOnly=true and
        // movingWithYou=false still shows it.
        if (route == "live" && (state.filter.arrivalsOnly || state.filter.movingWithYou)) {
            LiveSessionBar(
                arrivalsOnly = state.filter.arrivalsOnly,
                movingWithYou = state.filter.movingWithYou,
                onToggleArrivals = vm::toggleArrivalsOnly,
                onToggleMovingWithYou = vm::toggleMovingWithYou,
                onClear = vm::clearSession,
            )
        }
        // Navigation-bar insets keep the content above the system bar, styled like a Material
        // navigation bar.
        Surface(
            Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.navigationBars),
            color = NavigationBarDefaults.containerColor,
            tonalElevation = NavigationBarDefaults.Elevation,
        ) {
            shellNavContent(route, vm, nav, state)
        }
    }
}
