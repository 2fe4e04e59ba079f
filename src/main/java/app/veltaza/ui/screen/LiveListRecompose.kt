/*
 * Stores all fourteen values that recomposeLiveList takes besides the Composer and Int, and
 * exposes that call as a two-argument function.
 */
package app.veltaza.ui.screen

import androidx.compose.runtime.Composer

import app.veltaza.domain.ListLine
import app.veltaza.ui.VeltazaViewModel

// Re-runs the list content with its captured arguments when its scope recomposes.
internal class LiveListRecompose(
    private val list: List<ListLine>,
    private val model: VeltazaViewModel,
    private val function: (Any?) -> Any?,
    private val first: Boolean,
    private val second: Boolean,
    private val third: Boolean,
    private val firstSet: Set<*>,
    private val secondSet: Set<*>,
    private val line: ListLine?,
    private val line1: ListLine?,
    private val flag: Boolean,
    private val index: Int,
    private val index1: Int,
    private val index2: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * o must be the Composer and o1 an Int, or the casts throw ClassCastException. Both go last,
     * after the stored values in constructor order.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return recomposeLiveList(
            list, model, function, first, second, third, firstSet, secondSet, line, line1,
            flag, index, index1, index2, o as Composer, o1 as Int
        )
    }
}
