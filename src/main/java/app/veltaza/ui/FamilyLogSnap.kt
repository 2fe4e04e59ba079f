/*
 * Pairs the logged radios with a flag that tells not-loaded apart from empty.
 */
package app.veltaza.ui

import app.veltaza.domain.LogRadio

data class FamilyLogSnap(
    val radios: List<LogRadio> = emptyList(),
    val loaded: Boolean = false
)
