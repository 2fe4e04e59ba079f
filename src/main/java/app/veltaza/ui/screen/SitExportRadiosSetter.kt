/*
 * Wraps the view model's sit export radios setter as a reusable callback object.
 */
package app.veltaza.ui.screen

import app.veltaza.domain.LogExportRadios
import app.veltaza.ui.VeltazaViewModel

class SitExportRadiosSetter(private val model: VeltazaViewModel) : Function1<LogExportRadios, Unit> {
    override fun invoke(it: LogExportRadios) {
        model.setSitExportRadios(it)
    }
}
