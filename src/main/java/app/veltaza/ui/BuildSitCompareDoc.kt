/*
 * Builds a compare document from two sides, rescaling the diff's 0..1 progress into the from..roof
 * span, throttling export-bar updates and aborting on scope cancellation, then applying demo
 * redaction over both sides' radios.
 */
package app.veltaza.ui

import app.veltaza.domain.DebriefDoc
import app.veltaza.domain.SitDiff
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking

/** Compare document for two sides. Progress is scaled from `from` to `roof` and published in steps of at least 1%. */
internal fun buildSitCompareDoc(
    scope: CoroutineScope,
    from: Float,
    thisSide: SitDiff.Side,
    second: SitDiff.Side,
    rangeNames: Set<String>,
    uniqueOnly: Boolean,
    demoRedact: Boolean,
    roof: Float,
    model: VeltazaViewModel,
    label: String,
): DebriefDoc {
    var last = from
    val doc = SitDiff.document(thisSide, second, rangeNames, uniqueOnly) { p ->
        if (!scope.isActive) throw CancellationException()
        // Clamping keeps progress within from..roof; e.g. from .2, roof .6, p .5 gives .4.
        val progress = from + (roof - from) * p.coerceIn(0f, 1f)
        // Publishes only after a move of at least 1% or when p reaches .999, so the near-final
        // update always goes out; runBlocking bridges the non-suspending callback.
        if (!(progress < last + .01f && p < .999f)) { last = progress; runBlocking { publishSitCompareDocProgress(model, progress, label) } }
    }
    // Both lists join the sides in the same order, so MACs and payload ids line up by index.
    return doc.withDemoMacs((thisSide.radios + second.radios).map { it.mac }, demoRedact, (thisSide.radios + second.radios).map { it.payloadUasId })
}
