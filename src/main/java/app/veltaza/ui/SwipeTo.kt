package app.veltaza.ui

import androidx.navigation.NavHostController

/** The shell's tab routes, left to right, as the bottom row shows them. */
val ShellTabRoutes = listOf("live", "filters", "fleets", "reports", "settings")

/** Goes to the tab at [page] of [ShellTabRoutes], as a swipe across the title does. */
fun NavHostController.swipeTo(page: Int) {
    val route = ShellTabRoutes.getOrNull(page) ?: return
    navigate(route) { launchSingleTop = true }
}
