/*
 * Stores the eighteen values that recomposeLiveScreen takes besides the Composer and Int, so the
 * call can be repeated through a Function2.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composer

import app.veltaza.domain.ListLine
import app.veltaza.domain.StrengthSort
import app.veltaza.ui.VeltazaUi
import app.veltaza.ui.VeltazaViewModel

// Re-runs the screen content with its captured arguments when its scope recomposes.
internal class LiveScreenRecompose(
    private val ui: VeltazaUi,
    private val model: VeltazaViewModel,
    private val list: List<ListLine>,
    private val function: (Any?) -> Any?,
    private val sort: StrengthSort,
    private val sortKey: Long,
    private val first: Boolean,
    private val second: Boolean,
    private val third: Boolean,
    private val fourth: Boolean,
    private val line: ListLine?,
    private val line1: ListLine?,
    private val fifth: Boolean,
    private val firstSet: Set<*>,
    private val secondSet: Set<*>,
    private val sixth: Boolean,
    private val index: Int,
    private val index1: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * The stored values pass through in constructor order, followed by o cast to Composer and o1
     * cast to Int. A wrong type in either position throws before recomposeLiveScreen runs. Several
     * Booleans and ListLines share a type, so a swapped field would still compile.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return recomposeLiveScreen(
            ui, model, list, function, sort, sortKey, first, second, third, fourth,
            line, line1, fifth, firstSet, secondSet, sixth, index, index1, o as Composer, o1 as Int
        )
    }
}
