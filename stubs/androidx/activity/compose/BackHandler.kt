/*
 * Stand-in for androidx.activity.compose's BackHandler: while composed and enabled, the activity's
 * back press calls onBack instead of finishing.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val latest = rememberUpdatedState(onBack)
    val callback = remember { ComponentActivity.BackCallback(enabled) { latest.value() } }
    SideEffect { callback.enabled = enabled }
    // A context that is not a ComponentActivity registers nothing here; the library throws when no
    // dispatcher owner is provided.
    val activity = LocalContext.current as? ComponentActivity
    DisposableEffect(activity) {
        activity?.backCallbacks?.add(callback)
        onDispose { activity?.backCallbacks?.remove(callback) }
    }
}
