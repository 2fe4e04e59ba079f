package app.veltaza.domain

/**
 * The open sit while it records: its summary, the radios heard since it started, the phone's path
 * and the marks the app collects alongside (floods, GNSS, cells, cameras, swarms, battery, drones
 * near, quiet spells, collection spans). Not thread-safe: its owner changes it under one lock.
 * [toFile] gives the form written to disk.
 */
class SitSession(
    var summary: SitSummary,
    radios: List<SitRadio>,
    operatorPath: List<GpsSample>,
    floods: List<FloodBurst>,
    gnss: List<GnssMark>,
    cells: List<CellMark>,
    /** Cameras committed along the path so far, and the path point they were folded up to. */
    var pathCameras: List<FlockCamera>,
    var cameraKept: GpsSample?,
    swarms: List<SwarmBurst>,
    battery: List<BatteryMark>,
    droneNear: List<DroneNearMark>,
    quiet: List<QuietMark>,
    collection: List<CollectionSpan>,
    /** Distinct radios heard, kept or not. */
    var heardCount: Int,
) {
    /** The kept radios by key, in the order first heard. */
    val radios = LinkedHashMap<String, SitRadio>().apply { radios.forEach { put(it.key, it) } }
    val operatorPath = operatorPath.toMutableList()
    val floods = floods.toMutableList()
    val gnss = gnss.toMutableList()
    val cells = cells.toMutableList()
    val swarms = swarms.toMutableList()
    val battery = battery.toMutableList()
    val droneNear = droneNear.toMutableList()
    val quiet = quiet.toMutableList()
    val collection = collection.toMutableList()
    private val heard = HashSet(this.radios.keys)
    private val attention = HashSet<String>()

    /** True once the sit keeps [MAX_RADIOS] radios; radios heard after that are counted, not kept. */
    val atCap: Boolean get() = radios.size >= MAX_RADIOS

    /**
     * Folds one scan into the sit: known radios take their newest reading, new ones are kept
     * while there is room ([roomForNew] and not [atCap]). Radios among [attentionKeys] count
     * toward the summary's extra-attention figure.
     */
    fun hear(devices: List<Sighting>, attentionKeys: Set<String> = emptySet(), roomForNew: Boolean = true) {
        for (d in devices) {
            if (heard.add(d.key)) heardCount++
            if (d.key !in radios && (atCap || !roomForNew)) continue
            radios[d.key] = SitRadio.of(d)
            if (d.key in attentionKeys) attention.add(d.key)
        }
        summary = summary.copy(radioCount = radios.size, extraAttentionCount = attention.size)
    }

    /** Adds a phone fix to the path; an invalid fix, or one repeating the last, is skipped. */
    fun notePath(sample: GpsSample) {
        if (!PayloadLocation.validCoord(sample.lat, sample.lon)) return
        val last = operatorPath.lastOrNull()
        if (last != null && last.lat == sample.lat && last.lon == sample.lon) return
        operatorPath.add(sample)
    }

    /** The sit as written to its file. */
    fun toFile(): SitFile = SitFile(
        summary = summary,
        radios = radios.values.toList(),
        operatorPath = operatorPath.toList(),
        floods = floods.toList(),
        gnss = gnss.toList(),
        cells = cells.toList(),
        pathCameras = pathCameras,
        cameraKept = cameraKept,
        swarms = swarms.toList(),
        battery = battery.toList(),
        droneNear = droneNear.toList(),
        quiet = quiet.toList(),
        collection = collection.toList(),
        heardCount = heardCount,
    )

    companion object {
        /** Most radios one sit keeps. */
        const val MAX_RADIOS = 5000

        /** A new, empty sit. */
        fun start(summary: SitSummary): SitSession = SitSession(
            summary, emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), null,
            emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), 0,
        )
    }
}
