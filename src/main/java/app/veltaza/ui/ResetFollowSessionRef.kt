/*
 * A callable object that passes each call to the view model's resetFollowSession.
 */
package app.veltaza.ui

private class ResetFollowSessionRef(private val vm: VeltazaViewModel) : () -> Unit {
    override fun invoke() = vm.resetFollowSession()
}
