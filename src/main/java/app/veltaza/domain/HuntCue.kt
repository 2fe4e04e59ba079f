/*
 * Declares seven hunt cue values; their declaration order fixes each ordinal.
 */
package app.veltaza.domain

enum class HuntCue {
    VERY_CLOSE, CLOSER, FURTHER, SAME, WAITING, QUIET, GONE
}
