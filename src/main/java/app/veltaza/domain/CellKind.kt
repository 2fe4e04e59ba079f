/*
 * Declares three cell kinds, NEW, DROP2 and DROP3, with no behavior attached.
 */
package app.veltaza.domain

enum class CellKind { NEW, DROP2, DROP3 }
