package app.veltaza.domain

/**
 * The basemap a settings picker offers: the same values as [MapBasemap], under the name the map
 * settings section uses for them, so a choice made there is stored as it is.
 */
typealias BasemapSource = MapBasemap
