/*
 * Serializable four-way choice, encoded by constant name, so renaming a constant changes stored
 * values.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ListLine {
    ADVERTISED_NAME,
    NAME_AND_TYPE,
    MAC,
    NONE,
}
