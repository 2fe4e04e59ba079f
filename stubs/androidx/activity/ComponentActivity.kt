/*
 * Stand-in for androidx.activity's ComponentActivity, which no registry here serves: an Activity
 * that is a LifecycleOwner and a ViewModelStoreOwner, hands activity results back to the launchers
 * registered with it, and lets composed back handlers take the back press first.
 */
package androidx.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.ImageComposeScene
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class ComponentActivity : Activity(), LifecycleOwner, ViewModelStoreOwner {

    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry
    override val viewModelStore = ViewModelStore()

    /** The scene that setContent composes into; the start renders it. */
    var composeScene: ImageComposeScene? = null
        internal set

    private val results = HashMap<Int, (Int, Intent?) -> Unit>()
    private var nextRequest = 1
    internal val backCallbacks = ArrayList<BackCallback>()

    /** A back handler composed by BackHandler; the newest enabled one takes the back press. */
    class BackCallback(var enabled: Boolean, var onBack: () -> Unit)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers get ON_CREATE here, while a subclass's onCreate is still running; the library
        // dispatches ON_CREATE, ON_START and ON_RESUME only after the activity's own method
        // returns.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        composeScene?.close()
        composeScene = null
        if (!isChangingConfigurations) viewModelStore.clear()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val callback = backCallbacks.lastOrNull { it.enabled }
        if (callback != null) callback.onBack() else @Suppress("DEPRECATION") super.onBackPressed()
    }

    /**
     * This stub has no lifecycle check, unlike the library, which throws IllegalStateException
     * when this is called once the activity is STARTED.
     */
    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>,
    ): ActivityResultLauncher<I> {
        val code = nextRequest++
        results[code] = { resultCode, data -> callback.onActivityResult(contract.parseResult(resultCode, data)) }
        return object : ActivityResultLauncher<I>() {
            override fun launch(input: I) = launchFor(code, contract.createIntent(this@ComponentActivity, input))
            override fun unregister() {
                results.remove(code)
            }
        }
    }

    /** Starts [intent] for a result under [code]; a permission request goes to requestPermissions. */
    internal fun launchFor(code: Int, intent: Intent) {
        if (intent.action == ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS) {
            val permissions = intent.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS)
            requestPermissions(permissions ?: emptyArray(), code)
        } else {
            @Suppress("DEPRECATION")
            startActivityForResult(intent, code)
        }
    }

    internal fun registerResult(code: Int, onResult: (Int, Intent?) -> Unit) {
        results[code] = onResult
    }

    internal fun nextRequestCode(): Int = nextRequest++

    internal fun unregisterResult(code: Int) {
        results.remove(code)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super.onActivityResult always runs in this stub, while the library calls it only for
        // request codes its registry does not handle.
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        results[requestCode]?.invoke(resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val data = Intent()
            .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
            .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        results[requestCode]?.invoke(RESULT_OK, data)
    }

    internal fun isGranted(permission: String): Boolean =
        checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
