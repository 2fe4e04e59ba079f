package app.veltaza.domain

/** The retired imagery-and-topo base becomes plain USGS imagery, the tiles it always drew. */
fun withRetiredImageryTopo(settings: AppSettings): AppSettings =
    if (settings.mapBasemap == MapBasemap.USGS_IMAGERY_TOPO) settings.copy(mapBasemap = MapBasemap.USGS_IMAGERY)
    else settings
