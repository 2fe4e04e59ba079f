/*
 * Defines three constants, NETWORK, AREA and CELL, naming cell fields.
 */
package app.veltaza.domain

enum class CellField { NETWORK, AREA, CELL }
