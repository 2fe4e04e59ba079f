/*
 * Stand-in for androidx.activity.result's ActivityResultLauncher and ActivityResultCallback.
 */
package androidx.activity.result

abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)
    abstract fun unregister()
}

fun interface ActivityResultCallback<O> {
    fun onActivityResult(result: O)
}
