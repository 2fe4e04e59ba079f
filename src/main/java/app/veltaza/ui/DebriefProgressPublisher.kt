package app.veltaza.ui

/**
 * Publishes debrief write progress, mapping the writer's fraction into the 0.48..0.98 range
 * with the writing-phase label.
 */
class DebriefProgressPublisher(private val model: VeltazaViewModel, private val frac: Float, private val writing: String) {
    /**
     * For example, frac 0 gives 0.48, 0.5 gives 0.73, and 1 gives 0.98.
     */
    suspend fun publish() { model.publishExport(0.48f + frac * 0.5f, writing) }
}
