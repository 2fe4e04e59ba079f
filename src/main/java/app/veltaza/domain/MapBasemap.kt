package app.veltaza.domain

import kotlinx.serialization.Serializable

/**
 * Serialized by constant name, so renaming a constant breaks values already stored; reordering
 * does not.
 */
@Serializable
enum class MapBasemap {
    OSM,
    USGS_IMAGERY,
    USGS_TOPO,
    USGS_IMAGERY_TOPO,
    USGS_SHADED_RELIEF,
    USGS_HYDRO,
    FAA_VFR_SECTIONAL,
    ESRI_SATELLITE,
    ESRI_STREETS,
    ESRI_OUTDOOR,
    MAPTILER_SATELLITE,
    MAPTILER_STREETS,
    MAPTILER_OUTDOOR,
    STADIA_SATELLITE,
    STADIA_STREETS,
    STADIA_TERRAIN,
    THUNDERFOREST_STREETS,
    THUNDERFOREST_OUTDOORS,
    THUNDERFOREST_TRANSPORT;

    /**
     * Everything that varies per basemap lives here, in one spot. A basemap's label, its cache
     * namespace, its credit lines, its host, its redirect roots, and its tile URL all derive
     * from these.
     */
    private val spec: Spec
        get() = when (this) {
            // Free, keyless base. maxZoom 19 is the highest zoom requested from this host.
            OSM -> Spec(
                labelKey = "map.openstreetmap",
                cacheName = "osm",
                maxZoom = 19,
                service = null,
                host = "tile.openstreetmap.org",
                keyQuery = null,
                url = { z, x, y -> "https://tile.openstreetmap.org/$z/$x/$y.png" },
                credit = "© OpenStreetMap contributors",
                creditPrint = "© OpenStreetMap contributors · openstreetmap.org/copyright",
                creditUrl = "https://www.openstreetmap.org/copyright",
                redirectRoots = listOf("openstreetmap.org"),
            )

            // All USGS layers use ArcGIS z/y/x order, stop at zoom 16 and are US-only.
            USGS_IMAGERY -> usgs("map.usgs.imagery", "usgs-imagery", "USGSImageryOnly")
            USGS_TOPO -> usgs("map.usgs.topo", "usgs-topo", "USGSTopo")
            // Resolves to the same spec as USGS_IMAGERY, so both share label, cache namespace
            // "usgs-imagery" and tiles.
            USGS_IMAGERY_TOPO -> usgs("map.usgs.imagery", "usgs-imagery", "USGSImageryOnly")
            USGS_SHADED_RELIEF -> usgs(
                "map.usgs.relief", "usgs-relief", "USGSShadedReliefOnly",
                credit = "U.S. Geological Survey (3DEP)"
            )

            USGS_HYDRO -> usgs(
                "map.usgs.hydro", "usgs-hydro", "USGSHydroCached",
                credit = "U.S. Geological Survey (NHD)"
            )

            // ArcGIS tile path: row ($y) comes before column ($x). Tiles exist only from zoom 8 to
            // 12, so callers should respect minZoom as well as maxZoom.
            FAA_VFR_SECTIONAL -> Spec(
                labelKey = "map.faa.vfr",
                cacheName = "faa-vfr",
                maxZoom = 12,
                service = null,
                host = "tiles.arcgis.com",
                keyQuery = null,
                url = { z, x, y ->
                    "https://tiles.arcgis.com/tiles/ssFJjBXIUyZDrSYZ/arcgis/rest/services/" +
                        "VFR_Sectional/MapServer/tile/$z/$y/$x"
                },
                credit = "Federal Aviation Administration",
                creditPrint = "Federal Aviation Administration. Not for navigation. " +
                    "Charts update every 56 days.",
                creditUrl = "https://www.faa.gov/air_traffic/flight_info/aeronav/digital_products/vfr/",
                redirectRoots = listOf("arcgis.com"),
                minZoom = 8,
                usOnly = true,
                cautionKey = "map.faa.not.for.navigation",
            )

            // The key travels as the "token" query parameter. The path also uses z/y/x order, and
            // redirects may land on arcgis.com or arcgisonline.com.
            ESRI_SATELLITE -> esri(
                "map.esri.satellite", "esri-satellite", "imagery-labels",
                credit = "© Esri, Maxar, Earthstar Geographics",
            )

            ESRI_STREETS -> esri(
                "map.esri.streets", "esri-streets", "streets",
                credit = "© Esri, TomTom, Garmin, OSM",
            )

            ESRI_OUTDOOR -> esri(
                "map.esri.outdoor", "esri-outdoor", "outdoor",
                credit = "© Esri, TomTom, Garmin, OSM",
            )

            // The "256" path segment requests 256-pixel tiles. Satellite is served as jpg, the
            // other MapTiler styles as png.
            MAPTILER_SATELLITE -> maptiler(
                "map.maptiler.satellite", "maptiler-satellite", "satellite-v4", "jpg",
                credit = "© MapTiler",
            )

            MAPTILER_STREETS -> maptiler(
                "map.maptiler.streets", "maptiler-streets", "streets-v4", "png",
                credit = "© MapTiler © OpenStreetMap",
            )

            MAPTILER_OUTDOOR -> maptiler(
                "map.maptiler.outdoor", "maptiler-outdoor", "outdoor-v4", "png",
                credit = "© MapTiler © OpenStreetMap",
            )

            // Stadia sets a ceiling per style: 20 for satellite and streets, but 18 for terrain.
            STADIA_SATELLITE -> stadia(
                "map.stadia.satellite", "stadia-satellite", "alidade_satellite", "jpg", 20,
                credit = "© Stadia Maps, CNES, Airbus DS, OSM",
            )

            STADIA_STREETS -> stadia(
                "map.stadia.streets", "stadia-streets", "alidade_smooth", "png", 20,
                credit = "© Stadia Maps © OpenMapTiles © OSM",
            )

            STADIA_TERRAIN -> stadia(
                "map.stadia.terrain", "stadia-terrain", "stamen_terrain", "png", 18,
                credit = "© Stadia Maps © Stamen Design © OSM",
            )

            // All three Thunderforest styles share one credit and print credit; only the path
            // segment and cache namespace differ.
            THUNDERFOREST_STREETS -> thunderforest("map.thunderforest.streets", "thunderforest-streets", "atlas")
            THUNDERFOREST_OUTDOORS -> thunderforest("map.thunderforest.outdoors", "thunderforest-outdoors", "outdoors")
            THUNDERFOREST_TRANSPORT -> thunderforest("map.thunderforest.transport", "thunderforest-transport", "transport")
        }

    /**
     * spec is recomputed on every access, so each getter builds a new Spec. Values are equal
     * across calls, but nothing is cached.
     */
    val labelKey: String get() = spec.labelKey
    val cacheName: String get() = spec.cacheName

    /** The highest zoom the service is asked for. */
    val maxZoom: Int get() = spec.maxZoom

    /** The lowest zoom the service answers; 0 = delivers tiles at every zoom. */
    val minZoom: Int get() = spec.minZoom
    /** Whether this base covers only the United States. */
    val usOnly: Boolean get() = spec.usOnly
    /** Label key of a caution shown for this base, or null. */
    val cautionKey: String? get() = spec.cautionKey
    /** Status label keys: a US-only note when it applies, then any caution. */
    val subtitleKeys: List<String>
        get() = buildList {
            // The US-only note always comes before the caution, and either can be absent, so the
            // list holds zero, one or two keys.
            if (usOnly) add("map.united.states")
            cautionKey?.let { add(it) }
        }

    /** The provider whose key this base needs, or null for a free one. */
    val service: MapKeyService? get() = spec.service

    /** Whether fetching this basemap's tiles needs a provider key. Equivalent to
     *  [service] != null. */
    val needsKey: Boolean get() = spec.service != null
    /** The tile host. */
    val host: String get() = spec.host
    /** The query parameter that carries the key in the URL, or null. */
    val keyQuery: String? get() = spec.keyQuery

    /** The hosts a HTTP redirect is allowed to land on, as their registrable roots. */
    val redirectRoots: List<String> get() = spec.redirectRoots

    /** The tile URL for zoom, x and y, in the provider's own path order. */
    fun tileUrl(zoom: Int, x: Int, y: Int): String = spec.url(zoom, x, y)

    /** Same as [tileUrl]. */
    internal fun fixedTileUrl(zoom: Int, x: Int, y: Int): String = tileUrl(zoom, x, y)

    /** Attribution drawn over this base on screen. */
    val credit: String get() = spec.credit

    /** [screenCreditLines] joined into one line. */
    fun screenCredit(flock: String?, overlays: Collection<MapOverlay> = emptyList()): String =
        screenCreditLines(flock, overlays).joinToString(" · ")

    /**
     * The base credit first, with the trimmed note appended when this base carries a caution,
     * then the overlay credits in overlay order.
     */
    fun screenCreditLines(flock: String?, overlays: Collection<MapOverlay> = emptyList()): List<String> {
        // Only a base with a caution (here FAA_VFR_SECTIONAL) takes the note. Credit "Federal
        // Aviation Administration" with flock " Not for navigation " gives "Federal Aviation
        // Administration. Not for navigation". A null or blank flock leaves the bare credit, with
        // no trailing ". ".
        val base = if (cautionKey == null) credit
        else "$credit" + ("" + flock?.trim().orEmpty()).let { if (it.isEmpty()) "" else ". $it" }
        // The base line always comes first, so the list is never empty; overlay credits follow in
        // the order MapOverlay.ordered returns.
        return listOf(base) + MapOverlay.ordered(overlays).map { it.basemap.credit }
    }

    /** [screenCreditLines] with the [FlockCredit] marker folded into the first line. */
    fun shownCreditLines(
        flock: String?,
        overlays: Collection<MapOverlay>,
        dark: Boolean,
    ): List<String> {
        val lines = screenCreditLines(flock, overlays)
        // first() cannot throw here, because screenCreditLines always returns the base line first.
        // Only that line gets the marker; overlay lines pass through unchanged.
        return listOf(FlockCredit.append(lines.first(), dark)) + lines.drop(1)
    }

    /** The print credit. */
    val creditPrint: String get() = spec.creditPrint

    /** [creditPrint] joined with the credits of the given overlays. */
    fun creditLine(overlays: Collection<MapOverlay> = emptyList()): String =
        MapOverlay.joinCredit(creditPrint, overlays)

    /**
     * These three stay valid values that can still be stored and loaded; they are only kept out of
     * the picker.
     */
    val inPicker: Boolean
        get() = this != USGS_SHADED_RELIEF && this != USGS_HYDRO && this != USGS_IMAGERY_TOPO

    /** Link to the provider's attribution terms, or null. */
    val creditUrl: String? get() = spec.creditUrl

    /**
     * The credit serves both the screen and print lines, and there is no credit URL. Redirects may
     * land under nationalmap.gov or usgs.gov.
     */
    private fun usgs(
        labelKey: String,
        cacheName: String,
        layer: String,
        credit: String = "U.S. Geological Survey",
    ) = Spec(
        labelKey = labelKey,
        cacheName = cacheName,
        maxZoom = 16,
        service = null,
        host = "basemap.nationalmap.gov",
        keyQuery = null,
        url = { z, x, y ->
            "https://basemap.nationalmap.gov/arcgis/rest/services/$layer/MapServer/tile/$z/$y/$x"
        },
        credit = credit,
        creditPrint = credit,
        creditUrl = null,
        redirectRoots = listOf("nationalmap.gov", "usgs.gov"),
        usOnly = true,
    )

    /**
     * A basemap served through Esri's static basemap tile service.
     *
     * @param serviceName the style path segment under arcgis/
     */
    private fun esri(labelKey: String, cacheName: String, serviceName: String, credit: String) = Spec(
        labelKey = labelKey,
        cacheName = cacheName,
        maxZoom = 22,
        service = MapKeyService.ESRI,
        host = "static-map-tiles-api.arcgis.com",
        keyQuery = "token",
        url = { z, x, y ->
            "https://static-map-tiles-api.arcgis.com/arcgis/rest/services/" +
                "static-basemap-tiles-service/v1/arcgis/$serviceName/static/tile/$z/$y/$x"
        },
        credit = credit,
        creditPrint = "$credit · static-map-tiles-api.arcgis.com",
        creditUrl = "https://www.esri.com/en-us/legal/terms/data-attributions",
        redirectRoots = listOf("arcgis.com", "arcgisonline.com"),
    )

    /** A basemap served by MapTiler. */
    private fun maptiler(
        labelKey: String,
        cacheName: String,
        mapStyle: String,
        imageExtension: String,
        credit: String,
    ) = Spec(
        labelKey = labelKey,
        cacheName = cacheName,
        maxZoom = 22,
        service = MapKeyService.MAPTILER,
        host = "api.maptiler.com",
        keyQuery = "key",
        url = { z, x, y ->
            "https://api.maptiler.com/maps/$mapStyle/256/$z/$x/$y.$imageExtension"
        },
        credit = credit,
        creditPrint = "$credit · maptiler.com/copyright",
        creditUrl = "https://www.maptiler.com/copyright/",
        redirectRoots = listOf("maptiler.com"),
    )

    /** A basemap served by Stadia Maps, with a per-style zoom ceiling. */
    private fun stadia(
        labelKey: String,
        cacheName: String,
        style: String,
        imageExtension: String,
        maxZoom: Int,
        credit: String,
    ) = Spec(
        labelKey = labelKey,
        cacheName = cacheName,
        maxZoom = maxZoom,
        service = MapKeyService.STADIA,
        host = "tiles.stadiamaps.com",
        keyQuery = "api_key",
        url = { z, x, y ->
            "https://tiles.stadiamaps.com/tiles/$style/$z/$x/$y.$imageExtension"
        },
        credit = credit,
        creditPrint = "$credit · stadiamaps.com/attribution",
        creditUrl = "https://stadiamaps.com/attribution/",
        redirectRoots = listOf("stadiamaps.com"),
    )

    /** A basemap served by Thunderforest. */
    private fun thunderforest(labelKey: String, cacheName: String, onMap: String) = Spec(
        labelKey = labelKey,
        cacheName = cacheName,
        maxZoom = 22,
        service = MapKeyService.THUNDERFOREST,
        host = "api.thunderforest.com",
        keyQuery = "apikey",
        url = { z, x, y ->
            "https://api.thunderforest.com/$onMap/$z/$x/$y.png"
        },
        credit = "© Thunderforest © OpenStreetMap",
        creditPrint = "© Thunderforest © OpenStreetMap · thunderforest.com",
        creditUrl = "https://www.thunderforest.com/",
        redirectRoots = listOf("thunderforest.com"),
    )

    /** Everything that varies per basemap, as data. */
    data class Spec(
        val labelKey: String,
        val cacheName: String,
        val maxZoom: Int,
        /** The provider this base needs a key for, or null for a free base. */
        val service: MapKeyService?,
        /** The tile host. */
        val host: String,
        /** The query parameter name that carries the key in the URL, or null. */
        val keyQuery: String?,
        val url: (zoom: Int, x: Int, y: Int) -> String,
        /** Short line drawn over the map itself while this base is on screen. */
        val credit: String,
        /** The longer credit used in print. */
        val creditPrint: String,
        val creditUrl: String?,
        val redirectRoots: List<String>,
        val minZoom: Int = 0,
        val usOnly: Boolean = false,
        /** Label key of a caution for this base, or null. */
        val cautionKey: String? = null,
    )
}
