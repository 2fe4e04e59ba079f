/*
 * Names three image formats for offline maps: PNG, JPG and WEBP.
 */
package app.veltaza.domain

enum class OfflineMapKind { PNG, JPG, WEBP }
