/*
 * Stand-in for androidx.activity's viewModels(): the activity's ViewModelStore keeps one instance of
 * the view model, made with its (Application) constructor when it has one, else its empty one.
 */
package androidx.activity

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

inline fun <reified VM : ViewModel> ComponentActivity.viewModels(): Lazy<VM> =
    lazy(LazyThreadSafetyMode.NONE) { viewModelOf(this, VM::class) }

fun <VM : ViewModel> viewModelOf(activity: ComponentActivity, type: KClass<VM>): VM {
    val factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
            val java = modelClass.java
            val withApp = java.constructors.firstOrNull {
                it.parameterTypes.size == 1 && Application::class.java.isAssignableFrom(it.parameterTypes[0]) ||
                    it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(activity.application)
            }
            @Suppress("UNCHECKED_CAST")
            return (withApp?.newInstance(activity.application) ?: java.getDeclaredConstructor().newInstance()) as T
        }
    }
    return ViewModelProvider.create(activity.viewModelStore, factory)[type]
}
