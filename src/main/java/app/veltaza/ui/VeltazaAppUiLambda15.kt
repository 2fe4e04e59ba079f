/*
 * Holds every argument for one VeltazaAppUiKtAppUiContent call and replays them when invoked with
 * a Composer. The content can therefore run later with the values that were fixed at construction.
 */
package app.veltaza.ui

import androidx.compose.runtime.Composer
import app.veltaza.domain.ListLine
import app.veltaza.domain.ListSort
import app.veltaza.domain.StrengthSort
import app.veltaza.domain.ViewMode

/**
 * All 27 fields are immutable vals. The callbacks use star projections, so their argument and
 * result types are not checked here.
 */
class VeltazaAppUiLambda15(
    val scale: Float,
    val viewMode: ViewMode,
    val strengthSort: StrengthSort,
    val listSort: ListSort,
    val index: Int,
    val otherIndex: Int,
    val showBanner: Boolean,
    val showMap: Boolean,
    val showList: Boolean,
    val showSummary: Boolean,
    val showNotice: Boolean,
    val line: ListLine,
    val otherLine: ListLine,
    val onSelect: Function1<*, *>,
    val onCompare: Function2<*, *, *>,
    val onFilter: Function1<*, *>,
    val onSort: Function1<*, *>,
    val onDismiss: Function0<*>,
    val onRefresh: Function0<*>,
    val onExport: Function0<*>,
    val onOpen: Function0<*>,
    val onClose: Function0<*>,
    val onLine: Function1<*, *>,
    val onMode: Function1<*, *>,
    val titleRes: Int,
    val bodyRes: Int,
    val iconRes: Int
) : Function2<Composer, Int, Unit> {
  /**
   * Passes every field in declaration order, then the composer and changed values unchanged, so
   * the field order must match the callee's parameters.
   */
  override fun invoke(composer: Composer, changed: Int) {
    VeltazaAppUiKtAppUiContent(scale, viewMode, strengthSort, listSort, index, otherIndex,
        showBanner, showMap, showList, showSummary, showNotice, line, otherLine, onSelect,
        onCompare, onFilter, onSort, onDismiss, onRefresh, onExport, onOpen, onClose, onLine,
        onMode, titleRes, bodyRes, iconRes, composer, changed)
  }
}
