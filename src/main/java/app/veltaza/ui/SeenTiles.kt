package app.veltaza.ui

import app.veltaza.data.PathTiles

private const val SEEN_TILE_CACHE_SIZE = 120

// Access-ordered map that drops the least recently used tile once it holds more than SEEN_TILE_CACHE_SIZE entries.
internal fun seenTilesCache(): LinkedHashMap<String, PathTiles.Tile> =
    object : LinkedHashMap<String, PathTiles.Tile>(160, 0.75f, true) {
        // Checked after each insert, so the map briefly holds 121 entries, then evicts back to
        // 120.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, PathTiles.Tile>?): Boolean =
            size > SEEN_TILE_CACHE_SIZE
    }
