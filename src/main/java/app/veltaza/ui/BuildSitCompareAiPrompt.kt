/*
 * Builds the AI prompt comparing two sit sides, reporting progress along the way and stopping if
 * the scope is cancelled.
 */
package app.veltaza.ui

import app.veltaza.domain.SitDiff
import app.veltaza.domain.SitDiffPrompt
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking

internal suspend fun CoroutineScope.buildSitCompareAiPrompt(
    thisSide: SitDiff.Side,
    second: SitDiff.Side,
    demo: Boolean,
    model: VeltazaViewModel,
    building: String,
) = SitDiffPrompt.build(thisSide, second, demo) { f ->
    if (!isActive) throw CancellationException()
    // For example, f = 0.5 reports 0.36 + 0.5 × 0.6 = 0.66; runBlocking waits for the publish to
    // finish.
    runBlocking { publishAiPromptProgress(model, f, building) }
}
