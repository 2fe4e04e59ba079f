/*
 * Wraps markArrivalsSeen on the given view model as a no-argument callback.
 */
package app.veltaza.ui

private class MarkArrivalsSeenFunction(
    private val receiver: VeltazaViewModel
) : () -> Unit {
    override fun invoke() {
        receiver.markArrivalsSeen()
    }
}
