package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * The nested filter requires FilterState to be serializable as well.
 */
@Serializable
data class FilterPreset(
    val id: String,
    val name: String,
    val filter: FilterState,
) {
    /** True when this preset's id is one of the built-in preset ids. */
    val isBuiltIn: Boolean get() = id in BuiltInPresetIds
}
