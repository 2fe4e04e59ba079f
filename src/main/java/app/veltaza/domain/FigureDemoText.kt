package app.veltaza.domain

private const val PLAIN_CHUNK = 24_000

/**
 * Copy of the figure with every shown text passed through [labelOf] and dot MACs screened.
 */
internal fun SitPathPlot.Figure.withDemoText(labelOf: (String) -> String): SitPathPlot.Figure = copy(
    caption = labelOf(caption),
    craftKeys = craftKeys.map(labelOf),
    tracks = tracks.map { it.copy(name = labelOf(it.name)) },
    pilots = pilots.map { it.copy(label = labelOf(it.label)) },
    dots = dots.map {
        // Only the MAC is screened rather than relabelled. All other dot text goes through
        // labelOf, and fields not named here are copied unchanged.
        it.copy(label = labelOf(it.label), mac = MacUtil.screenMac(it.mac, true),
            fleetNames = it.fleetNames.map(labelOf),
            observerNotes = labelOf(it.observerNotes), advertisedNote = labelOf(it.advertisedNote))
    },
    gnss = gnss.map { it.copy(detail = labelOf(it.detail), confidence = labelOf(it.confidence)) },
)
