/*
 * Stand-in for androidx.activity's enableEdgeToEdge: lets the window draw behind the system bars.
 */
package androidx.activity

fun ComponentActivity.enableEdgeToEdge() {
    window.setDecorFitsSystemWindows(false)
}
