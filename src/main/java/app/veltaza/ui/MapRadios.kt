package app.veltaza.ui

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Maps the items one by one, reporting progress about 32 times over `n` items and stopping
 * once the scope is no longer active.
 */
private class MapRadios<T, Ctx>(
    private val n: Int,
    private val items: List<T>,
    private val model: VeltazaViewModel,
    private val message: String,
    private val start: Float,
    private val end: Float,
    private val transform: (T) -> Ctx,
) {

    suspend operator fun invoke(scope: CoroutineScope): List<Ctx> {
        val out = ArrayList<Ctx>(n)
        // Reports every step items. With 100 items the step is 3, and with fewer than 32 it
        // reports on every item.
        val step = (n / 32).coerceAtLeast(1)
        for ((index, item) in items.withIndex()) {
            out += transform(item)
            val done = index + 1
            if (done == n || done % step == 0) {
                // Cancellation is checked only at report points, so up to step minus 1 more items
                // may be mapped first.
                if (!scope.isActive) throw CancellationException()
                model.publishExport(start + (end - start) * done / n, message)
            }
        }
        return out
    }
}
