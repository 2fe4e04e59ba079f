package app.veltaza.domain

/**
 * A pop-up cue for a new or worse GNSS finding: the dialog [title], its [text] (already capped
 * for speech and the pop-up) and the short [phrase] a voice alert says.
 */
data class GnssCue(
    val title: String,
    val text: String,
    val phrase: String,
)
