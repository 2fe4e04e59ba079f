/*
 * Stand-in for androidx.activity.compose's rememberLauncherForActivityResult: a launcher that the
 * composition keeps, registered with the activity in LocalContext, that starts the contract's intent
 * for a result and hands the parsed result to the latest onResult.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    private val code: Int,
    val contract: ActivityResultContract<I, O>,
) : ActivityResultLauncher<I>() {
    override fun launch(input: I) = activity.launchFor(code, contract.createIntent(activity, input))
    override fun unregister() = activity.unregisterResult(code)
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val activity = LocalContext.current as ComponentActivity
    val latest = rememberUpdatedState(onResult)
    val latestContract = rememberUpdatedState(contract)
    val launcher = remember(activity) {
        val code = activity.nextRequestCode()
        activity.registerResult(code) { resultCode, data -> latest.value(latestContract.value.parseResult(resultCode, data)) }
        ManagedActivityResultLauncher(activity, code, contract)
    }
    DisposableEffect(launcher) { onDispose { launcher.unregister() } }
    return launcher
}
