/*
 * Renders the sit export card body by gathering the chosen export kind, radio selection and fleet
 * pick, then passing them with view-model callbacks to ExportFormatBlock. The kind and pick come
 * in as State holders owned by the caller, while the radio selection is collected here from the
 * view model.
 */
package app.veltaza.ui.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.veltaza.domain.ExportPick
import app.veltaza.domain.LanguageText
import app.veltaza.domain.LogExportKind
import app.veltaza.domain.LogExportRadios
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

/** Content of the sit export section card: format choice plus export and save actions. */
internal class ReportsSitExportContent(
    private val vm: VeltazaViewModel,
    private val state: VeltazaUi,
    private val exporting: Boolean,
    private val onSaveSitToStorage: () -> Unit,
    private val exportPicker: MutableState<String?>,
    private val sitKind: State<LogExportKind>,
    private val sitPick: State<ExportPick>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Collection follows the lifecycle, so the block shows the last collected selection while
        // the screen is not started.
        val sitRadios = vm.sitExportRadios.collectAsStateWithLifecycle()

        // Arguments are positional and must keep ExportFormatBlock's parameter order.
        ExportFormatBlock(
            this.sitKind.value,
            radiosOf(sitRadios),
            this.exporting,
            vm::setExportKind,
            vm::setSitExportRadios,
            vm::startSitExport,
            this.onSaveSitToStorage,
            LanguageText.text("ui.one.row.per.radio"),
            exportPickLabel(this.sitPick.value, this.state.fleets),
            { this.exportPicker.value = "sit" },
            LogExportKind.entries
        )
    }

    private fun radiosOf(state: State<LogExportRadios>): LogExportRadios {
        // Reading value here subscribes this composition to radio selection changes.
        return state.value
    }
}
