/*
 * Forwards the lookup position and message to the model's publishExport, suspending until it
 * returns.
 */
package app.veltaza.ui

class VeltazaViewModelFieldDebriefDocPlacesFound(
    private val model: VeltazaViewModel,
    private val lookupAt: Float,
    private val msg: String
) {
    suspend operator fun invoke() {
        model.publishExport(lookupAt, msg)
    }
}
