package app.veltaza.domain

/**
 * A base map that is now drawn as an overlay (shaded relief, hydrography) moves to the overlays,
 * over the default base map; any other choice is kept.
 */
fun withOverlayBasemaps(settings: AppSettings): AppSettings {
    val overlay = MapOverlay.entries.firstOrNull { it.basemap == settings.mapBasemap } ?: return settings
    return settings.copy(mapBasemap = AppSettings().mapBasemap, mapOverlays = settings.mapOverlays + overlay)
}
