/*
 * A callable object that passes each call to the view model's markArrivalsSeen.
 */
package app.veltaza.ui

private class MarkArrivalsSeenRef(private val vm: VeltazaViewModel) : () -> Unit {
    override fun invoke() = vm.markArrivalsSeen()
}
