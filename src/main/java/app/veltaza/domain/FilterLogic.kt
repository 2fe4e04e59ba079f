/*
 * Declares a serializable two-value choice, AND or OR, for filter logic.
 */
package app.veltaza.domain

import kotlinx.serialization.Serializable

@Serializable
enum class FilterLogic { AND, OR }
