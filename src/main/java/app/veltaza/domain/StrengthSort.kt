/*
 * Two serializable sort modes; kotlinx encodes each by its constant name, so renaming one breaks
 * stored values.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable
enum class StrengthSort {
    INSTANT,
    AVERAGE,
}
