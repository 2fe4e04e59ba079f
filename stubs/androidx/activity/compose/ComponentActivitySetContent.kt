/*
 * Stand-in for androidx.activity.compose's setContent: composes the content into an
 * ImageComposeScene of a phone's size (Skia, off screen), with the activity as LocalContext and
 * LocalLifecycleOwner and its Configuration as LocalConfiguration. The scene is kept on the
 * activity (composeScene) so that the start can render it.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlin.math.roundToInt

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val configuration = resources.configuration
    val density = resources.displayMetrics.density.takeIf { it > 0f } ?: 1f
    val widthDp = configuration.screenWidthDp.takeIf { it > 0 } ?: 411
    val heightDp = configuration.screenHeightDp.takeIf { it > 0 } ?: 891
    composeScene?.close()
    composeScene = ImageComposeScene(
        width = (widthDp * density).roundToInt(),
        height = (heightDp * density).roundToInt(),
        density = Density(density),
        // Recomposition and effects run on the main looper, as on a phone, whatever thread changed the state.
        coroutineContext = Dispatchers.Main,
    ) {
        CompositionLocalProvider(
            LocalContext provides this,
            LocalConfiguration provides configuration,
            LocalLifecycleOwner provides this,
        ) {
            content()
        }
    }
}
