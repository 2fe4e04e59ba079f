package app.veltaza.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.navigation.NavHostController

/**
 * Double-tap to go to the live view (navigating there unless it is already
 * the current route) and focus its list.
 */
internal suspend fun PointerInputScope.tapToOpenLive(
  route: String?,
  nav: NavHostController,
  vm: VeltazaViewModel
) {
  detectTapGestures(
    onDoubleTap = {
      if (route != "live") {
        // The route check and launchSingleTop keep a second live entry off the back stack; the
        // list is focused either way.
        nav.navigate("live") { launchSingleTop = true }
      }
      vm.focusLiveList()
    }
  )
}
