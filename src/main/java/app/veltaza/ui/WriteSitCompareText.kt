/*
 * Writes a comparison debrief as plain text, mirroring its progress into the view model's export
 * progress.
 */
package app.veltaza.ui

import app.veltaza.domain.DebriefDoc
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking

internal suspend fun CoroutineScope.writeSitCompareText(dir: File, doc: DebriefDoc, file: File, model: VeltazaViewModel, writing: String) {
    dir.mkdirs()
    doc.writePlainText(file) { f ->
        // Stop writing as soon as the surrounding job is cancelled.
        if (!isActive) throw CancellationException()
        // f is scaled by SIT_COMP_WRITE_SPAN and offset by SIT_COMP_WRITE_FRAC; runBlocking
        // finishes each publish before writing resumes.
        runBlocking { model.publishExport(SIT_COMP_WRITE_FRAC + f * SIT_COMP_WRITE_SPAN, writing) }
    }
}
