/*
 * A callable object that passes each call to the view model's resetArrivalsSeen.
 */
package app.veltaza.ui

private class ResetArrivalsSeenRef(private val vm: VeltazaViewModel) : () -> Unit {
    override fun invoke() = vm.resetArrivalsSeen()
}
