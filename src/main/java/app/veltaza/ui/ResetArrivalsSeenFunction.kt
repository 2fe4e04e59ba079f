/*
 * Wraps resetArrivalsSeen on the given view model as a no-argument callback.
 */
package app.veltaza.ui

private class ResetArrivalsSeenFunction(
    private val receiver: VeltazaViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.resetArrivalsSeen()
    }
}
