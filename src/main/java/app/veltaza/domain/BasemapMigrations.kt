package app.veltaza.domain

/**
 * Shaded relief and hydrography were once basemaps of their own; now they are drawn over another
 * base as a [MapOverlay]. A stored choice of either becomes that overlay over [MapBasemap.USGS_TOPO],
 * the USGS base they were made to sit on, so the map still shows what was picked. Any other
 * settings pass through unchanged, so running this again changes nothing.
 */
fun withOverlayBasemaps(settings: AppSettings): AppSettings {
    val overlay = MapOverlay.entries.firstOrNull { it.basemap == settings.mapBasemap } ?: return settings
    return settings.copy(mapBasemap = MapBasemap.USGS_TOPO, mapOverlays = settings.mapOverlays + overlay)
}

/**
 * USGS_IMAGERY_TOPO is retired: it already draws the same tiles as [MapBasemap.USGS_IMAGERY], so a
 * stored choice of it is moved to that base, which the picker still lists.
 */
fun withRetiredImageryTopo(settings: AppSettings): AppSettings =
    if (settings.mapBasemap == MapBasemap.USGS_IMAGERY_TOPO) {
        settings.copy(mapBasemap = MapBasemap.USGS_IMAGERY)
    } else {
        settings
    }
