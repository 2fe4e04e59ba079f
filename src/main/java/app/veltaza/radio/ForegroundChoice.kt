/*
 * Enumerates four distinct choices, compared by identity and ordered by declaration.
 */
package app.veltaza.radio

enum class ForegroundChoice {
    UNTYPED,
    LOCATION,
    RADIOS,
    REFUSED,
}
