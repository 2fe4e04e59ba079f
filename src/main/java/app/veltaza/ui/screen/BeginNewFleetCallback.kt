/*
 * Wraps the view model's beginNewFleet call as a no-argument function value.
 */
package app.veltaza.ui.screen

import app.veltaza.ui.VeltazaViewModel

internal class BeginNewFleetCallback(private val viewModel: VeltazaViewModel) : () -> Unit {
    override fun invoke() = viewModel.beginNewFleet()
}
