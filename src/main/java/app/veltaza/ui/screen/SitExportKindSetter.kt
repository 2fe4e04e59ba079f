/*
 * Wraps the view model's sit export kind setter as a reusable callback object.
 */
package app.veltaza.ui.screen

import app.veltaza.domain.LogExportKind
import app.veltaza.ui.VeltazaViewModel

class SitExportKindSetter(private val model: VeltazaViewModel) : Function1<LogExportKind, Unit> {
    override fun invoke(it: LogExportKind) {
        model.setSitExportKind(it)
    }
}
