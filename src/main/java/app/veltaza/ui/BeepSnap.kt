package app.veltaza.ui

/**
 * Where the live list snaps on a beep: the radio [key] that alerted last, with [seq] bumped on
 * every alert so that a repeat on the same radio still counts as a new snap.
 */
data class BeepSnap(val seq: Long = 0L, val key: String? = null)
