/*
 * Enumerates the reasons an offline map is refused; declaration order sets ordinals.
 */
package app.veltaza.domain

enum class OfflineMapRefusal {
    STORAGE,
    COPY,
    NOT_MAP,
    VECTOR,
    FORMAT,
    TABLE,
    EMPTY,
    OPEN,
    MISSING,
}
