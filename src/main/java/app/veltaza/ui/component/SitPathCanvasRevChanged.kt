/*
 * Reports whether a stored value differs from the current rev.
 */
package app.veltaza.ui.component

internal fun isRevChanged(value: Int, rev: Int): Boolean = value != rev
